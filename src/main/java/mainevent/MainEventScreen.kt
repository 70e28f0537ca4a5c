package mainevent

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.delay

/**
 * The customer display while no checkout is shown: the shop's [images] one after another (every
 * 5 s; [currentIndex] holds the one shown) and [text] over them; white with the text alone when
 * there are no images.
 */
@Composable
fun MainEventScreen(currentIndex: MutableState<Int>, images: List<Any?>?, text: String) {
    val list = images.orEmpty().filterNotNull()
    LaunchedEffect(list.size) {
        while (list.size > 1) {
            delay(5_000)
            currentIndex.value = (currentIndex.value + 1) % list.size
        }
    }
    Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
        if (list.isNotEmpty()) {
            Image(
                painter = rememberAsyncImagePainter(list[currentIndex.value.coerceIn(0, list.lastIndex)]),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (text.isNotEmpty()) {
            Text(
                text = text,
                fontSize = 32.sp,
                fontWeight = FontWeight.W600,
                color = if (list.isEmpty()) Color(0xFF1A1A1A) else Color.White,
                modifier = Modifier.align(Alignment.BottomCenter).padding(48.dp),
            )
        }
    }
}
