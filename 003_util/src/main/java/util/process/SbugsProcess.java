/*
 * Runs a multi-stage operation that can pause to ask the user questions: go validates once, then
 * runs process, then postProcess, and stops whenever an unanswered ProcessMessage exists. The
 * caller answers with setResponse and calls go again; stages already completed are skipped, but a
 * stage that raised a message reruns in full, so it can use hasResponse or getResponse to carry
 * on. A CANCEL answer, or an exception from process, sets the result to FAIL, after which go
 * throws IllegalStateException.
 */
package util.process;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import util.InvalidFieldException;
import util.SBException;

public abstract class SbugsProcess<T extends SbugsProcessStep> {
	public enum ProcessResult {
		SUCCESS, FAIL
	};

	private boolean isValidated = false;
	private boolean mainProcessComplete;
	private boolean postProcessComplete;
	/**
	 * Keyed by step type, so adding a second message of the same type replaces the first, answered
	 * or not.
	 */
	private final Map<T, ProcessMessage<T>> messageMap = new HashMap<T, ProcessMessage<T>>();
	private ProcessResult result;

	public void go() throws InvalidFieldException, SQLException, SBException {
		if (result != null) {
			throw new IllegalStateException("Process has ended");
		}
		if (!isValidated) {
			boolean isValid = validate();
			if (!isValid) {
				return;
			}
			isValidated = true;
		}
		if (!mainProcessComplete) {
			try {
				process();
				// An unanswered message means process is waiting on the user; leaving
				// mainProcessComplete false makes the next go rerun it.
				if (getCurrentMessage() != null) {
					return;
				}
				mainProcessComplete = true;
			} catch (SQLException | SBException | RuntimeException e) {
				result = ProcessResult.FAIL;
				throw e;
			}
		}
		if (!postProcessComplete) {
			postProcess();
			if (getCurrentMessage() != null) {
				return;
			}
			postProcessComplete = true;
		}
		result = ProcessResult.SUCCESS;
	}

	/**
	 * 
	 * @return false if process not validated, true if user can proceed
	 * @throws InvalidFieldException
	 * @throws SQLException
	 * @throws SBException
	 */
	protected abstract boolean validate() throws InvalidFieldException, SQLException, SBException;

	protected abstract void process() throws SQLException, SBException;

	protected void postProcess() throws SQLException, SBException {
		postProcessComplete = true;
	}

	protected void addProcessMessage(String message, String title, T type) {
		messageMap.put(type, new ProcessMessage<T>(message, title, type));
	}

	public boolean isReady() {
		return result == null;
	}

	public boolean isValidated() {
		return isValidated;
	}

	public ProcessMessage getCurrentMessage() {
		// HashMap order is unspecified, so with several unanswered messages which one counts as
		// current is not fixed.
		for (ProcessMessage m : messageMap.values()) {
			if (m.getResponse() == null) {
				return m;
			}
		}
		return null;
	}

	public boolean hasResponse(T messageType) {
		ProcessMessage<T> message = messageMap.get(messageType);
		if (message != null) {
			return message.getResponse() != null;
		}
		return false;
	}

	public ProcessMessage.Response getResponse(T messageType) {
		ProcessMessage<T> message = messageMap.get(messageType);
		if (message != null) {
			return message.getResponse();
		}
		return null;
	}

	public void setResponse(ProcessMessage.Response response) {
		ProcessMessage message = getCurrentMessage();
		if (message == null) {
			throw new IllegalStateException("Can't set response when there is no current message");
		}
		message.setResponse(response);
		if (response == ProcessMessage.Response.CANCEL) {
			result = ProcessResult.FAIL;
		}
	}

	public ProcessResult getResult() {
		return result;
	}
}
