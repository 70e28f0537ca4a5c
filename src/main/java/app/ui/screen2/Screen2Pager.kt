/*
 * Shows a full-screen horizontal pager of images loaded from URLs and cycles through them
 * automatically. TimerView calls back every 20 seconds, and the callback moves currentPage
 * forward, wrapping to 0 after the last index. Each change of currentPage, or of the list size,
 * restarts an effect that animates the pager to that page.
 */
package app.ui.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.delay

@Composable
fun Screen2Pager(welcomeList: List<String>) {
    val pagerState = rememberPagerState()

    val currentPage = remember { mutableStateOf(0) }

    // The effect is declared before the early return, so it is still in composition while the list
    // is empty and runs again once the size changes.
    LaunchedEffect(key1 = currentPage.value, key2 = welcomeList.size) {
        if (welcomeList.isNotEmpty() && currentPage.value < welcomeList.size){
            pagerState.animateScrollToPage(currentPage.value)
        }
    }
    // With an empty list neither the pager nor the timer is composed, so nothing advances.
    if (welcomeList.isEmpty()) {
        return
    }
    HorizontalPager(
        modifier = Modifier.fillMaxSize(),
        count = welcomeList.size, state = pagerState,
    ) { page ->
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = rememberAsyncImagePainter(model = welcomeList[page]),
            contentDescription = null,
            contentScale = ContentScale.Crop,
        )
    }

    TimerView {
        if (welcomeList.isNotEmpty()) {
            // For a list of 3, page 2 is the last index, so the next tick goes back to 0;
            // otherwise it moves up by one.
            if (currentPage.value >= welcomeList.size - 1) {
                currentPage.value = 0
            } else currentPage.value++
        }
    }
}

@Composable
fun TimerView(onTimer: () -> Unit) {
    val remainingSeconds = remember { mutableStateOf(20) }
    // rememberUpdatedState lets the running loop call the newest callback without restarting the
    // countdown.
    val currentOnTimer = rememberUpdatedState(onTimer)

    // The key is the remembered state object, which does not change, so the loop starts once and
    // runs until TimerView leaves composition.
    LaunchedEffect(remainingSeconds) {
        while (true) {
            delay(1000)
            remainingSeconds.value--

            if (remainingSeconds.value == 0) {
                currentOnTimer.value()
                remainingSeconds.value = 20
            }
        }
    }
}
