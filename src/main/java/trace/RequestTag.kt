package trace

/** The request-trace tag under the name the online pay repository imports (see request.RequestTag). */
typealias RequestTag = request.RequestTag
