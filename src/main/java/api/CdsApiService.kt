package api

/** CDSRepository imports the customer display service from api; it lives in cds. */
typealias CdsApiService = cds.CdsApiService
