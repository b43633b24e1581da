/*
 * Holds one chat message. The text and mine are fixed by the constructor, while the id, sender and
 * group name are filled in later through setters and stay default until then.
 */
package model;

/**
 * One chat message; mine is true for the messages of the logged in user.
 */
public class Message {

	private String message;
	/**
	 * Chooses the green or the orange bubble in ChatListViewAdapter.
	 */
	private boolean mine;
	private boolean displayed;
	private int id;
	private String from_username;
	private String groupname;

	public Message(String message, boolean mine) {
		this.message = message;
		this.mine = mine;
	}

	public String getMessage() {
		return message;
	}

	public boolean isMine() {
		return mine;
	}

	public boolean getDisplayed() {
		return displayed;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom_username() {
		return from_username;
	}

	public void setFrom_username(String from_username) {
		this.from_username = from_username;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
}
