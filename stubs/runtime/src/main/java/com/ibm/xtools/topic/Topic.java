/* Stand-in for the maker's Topic: a kind of topic diagram, known by its id, with a display name. */
package com.ibm.xtools.topic;

public class Topic {

	private final String id;

	private String name;

	public Topic(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Topics are equal when their ids are. */
	public boolean equals(Object o) {
		return o instanceof Topic && id.equals(((Topic) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}
}
