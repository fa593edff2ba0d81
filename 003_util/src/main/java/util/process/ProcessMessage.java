/*
 * A question raised by a process step, holding its text, title and step type; the response starts
 * null and only same-package code such as SbugsProcess.setResponse sets it.
 */
package util.process;

public class ProcessMessage<T extends SbugsProcessStep> {
	public enum Response {
		YES, CANCEL
	};

	public final String message;
	public final String title;
	private Response response;
	public final T messageType;

	ProcessMessage(String message, String title, T messageType) {
		this.message = message;
		this.title = title;
		this.messageType = messageType;
	}

	void setResponse(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		return response;
	}

}
