package repository

/** The customer display list page imports CDSRepository from here; it is the data layer's one. */
typealias CDSRepository = com.fensaren.data.cds.repository.CDSRepository
