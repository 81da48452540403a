package com.solrafen.norranex.config.database.orm;

/**
 * Work run by {@link DataSourceHelperImpl#callBatchTasks}: inside one transaction of the helper's
 * database, so many writes are committed together.
 */
public interface BatchCallable<T> {

	T call() throws Exception;
}
