package tracking

/** Records a click for the analytics (analytics.AnalyticsTracker.ClickTracker). */
object ClickTracker {
    fun track() = analytics.AnalyticsTracker.ClickTracker.track()
}
