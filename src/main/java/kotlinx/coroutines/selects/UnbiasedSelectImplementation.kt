package kotlinx.coroutines.selects

/**
 * A select that registers its clauses in random order, so no clause is favoured just by being
 * listed first.
 */
internal open class UnbiasedSelectImplementation<R> protected constructor() : SelectImplementation<R>(null) {
    // We store clauses here before the select starts.
    private var clausesToRegister = ArrayList<SelectImplementation.ClauseData>()

    private fun shuffleAndRegisterClauses() {
        // The finally clears the list even if a register call throws, so registration never runs
        // twice.
        try {
            clausesToRegister.shuffle()
            for (clauseData in clausesToRegister) {
                clauseData.register()
            }
        } finally {
            // Clear clauses to perform registration only once.
            clausesToRegister.clear()
        }
    }

    @Suppress("NAME_SHADOWING")
    override suspend fun doSelect(): R {
        // Shuffle clauses before the registration.
        shuffleAndRegisterClauses()
        // Proceed with the plain select algorithm.
        return super.doSelect()
    }

    // Instead of registering clauses as in the `SelectImplementation` class,
    // store them in the `clausesToRegister` list. After that, shuffle them
    // and register them in the `doSelect()` function.

    override operator fun SelectClause0.invoke(block: suspend () -> R) {
        clausesToRegister.add(SelectImplementation.ClauseData(clauseObject, regFunc, processResFunc, PARAM_CLAUSE_0, block, onCancellationConstructor))
    }

    override operator fun <Q> SelectClause1<Q>.invoke(block: suspend (Q) -> R) {
        clausesToRegister.add(SelectImplementation.ClauseData(clauseObject, regFunc, processResFunc, null, block, onCancellationConstructor))
    }

    override operator fun <P, Q> SelectClause2<P, Q>.invoke(param: P, block: suspend (Q) -> R) {
        clausesToRegister.add(SelectImplementation.ClauseData(clauseObject, regFunc, processResFunc, param, block, onCancellationConstructor))
    }
}
