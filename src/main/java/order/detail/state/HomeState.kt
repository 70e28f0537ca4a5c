package order.detail.state

/** The order being taken as the main screen mirrors it on the customer display (MainViewModel.homeState). */
typealias HomeState = OrderDetailState
