/*
 * Renders the empty-state screen: a full-size background drawable, with a centred column on top
 * holding an optional remote image and a welcome line. The remote image appears only when webUrl
 * passes the non-empty check. Its model URL gets an image style query suffix, and the welcome text
 * is built from a string resource plus the name from state.
 */
package app.ui.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.state.ScreenState
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.isTrue

@Composable
fun Screen2Empty(state: ScreenState, webUrl: String? = "") {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The background is cropped so it covers the whole Box whatever the screen's aspect ratio,
        // and later children draw over it.
        Image(
            painter = painterResource(id = R.drawable.ic_screen2_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // A URL of only spaces, such as "  ", passes this check but fails the blank test
            // below, so the raw value "  " becomes the model with no suffix.
            if (webUrl?.isNotEmpty().isTrue()) {
                // Width and height both come from getScaleValue(240), which keeps the image
                // square, and Crop fills that square without distortion.
                Image(
                    modifier = Modifier
                        .width(getScaleValue(240).dp)
                        .height(getScaleValue(240).dp),
                    painter = rememberAsyncImagePainter(
                        // Non-blank urls get the OSS image style suffix
                        model = if (!webUrl.isNullOrBlank()) {
                            "$webUrl?x-oss-process=style/type_0".also {
                                // The full URL with the suffix is logged every time this branch is
                                // recomposed, not only once.
                                LogUtils.i(it)
                            }
                        } else webUrl
                        , filterQuality = FilterQuality.High
                    ),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                )
            }

            // The newline put before the welcome name pushes the name onto its own centred line
            // within the formatted resource string.
            Text(
                text = stringResource(id = R.string.screen2_welcome, "\n" + state.getWelcomeName()),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    color = Color.White,
                    fontSize = getScaleValue(80).sp,
                    fontWeight = FontWeight.W600
                )
            )
        }


    }
}
