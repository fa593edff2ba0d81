/*
 * Three-stage hook: validate does nothing unless overridden, then a database step and a model
 * step; emptyProcess gives one whose two steps do nothing.
 */
package util.process;

import java.sql.SQLException;

import util.InvalidFieldException;

public abstract class ModelProcess {
	public void validate() throws InvalidFieldException {
	}

	public abstract void doDatabaseProcess() throws SQLException;

	public abstract void doModelProcess();

	public static ModelProcess emptyProcess() {
		return new ModelProcess() {
			@Override
			public void doDatabaseProcess() throws SQLException {
				// nothing
			}

			@Override
			public void doModelProcess() {
				// nothing
			}
		};
	}
}
