package expiredconfig

import app.expiration.ExpirationReminders
import com.fensaren.module_common.model.ExpiredConfigModel

/** The expiry reminders of the remote configuration, by stage (0 is the first reminder). */
object ExpiredConfigProvider {
    fun getConfig(stage: Int): ExpiredConfigModel? = ExpirationReminders.getReminderAt(stage)
}
