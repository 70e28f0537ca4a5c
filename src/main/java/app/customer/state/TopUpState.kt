/*
 * Holds observable state for a customer top-up flow: the customer, the loaded pay channels and
 * top-up rules, the selected rule, the calculator output, and the confirmed, processing and
 * ruleLocked flags. show is the entry point that stores a customer and raises confirmed.
 */
package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * The constructor argument seeds customer. Without one, customer starts as an empty CustomerModel.
 */
class TopUpState(
    model: CustomerModel = CustomerModel()
) {
    var confirmed: Boolean by mutableStateOf(false)
    var customer: MutableState<CustomerModel> = mutableStateOf(model)
    var payChannels: MutableState<PayChannelListModel?> = mutableStateOf(null)
    /**
     * Stays null until a caller assigns rules. The shown code never clears it again.
     */
    var rules: MutableState<TopUpRuleModel?> = mutableStateOf(null)
    var processing: Boolean by mutableStateOf(false)
    val calculatorOutput: MutableState<CalculatorOutputModel> =
        mutableStateOf(CalculatorOutputModel())

    var ruleLocked: Boolean by mutableStateOf(false)
    var selectedRule: MutableState<TopUpRuleModel?> = mutableStateOf(null)


    /** Opens (true) or closes the top-up dialog (same as setting [confirmed]). */
    @JvmName("updateConfirmed")
    fun setConfirmed(value: Boolean) {
        // Only the flag changes here. customer and the other fields keep whatever they held
        // before.
        confirmed = value
    }

    /** Opens the top-up dialog for [customer]. */
    fun show(customer: CustomerModel) {
        // customer is written before confirmed is raised. processing, selectedRule and ruleLocked
        // are left unchanged.
        this.customer.value = customer
        confirmed = true
    }
}
