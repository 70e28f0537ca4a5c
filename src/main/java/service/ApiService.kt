package service

// app.api.ApiServiceProvider's service: the CRM API this package's ApiServiceProvider.getApiService() builds.
typealias ApiService = api.CrmApi
