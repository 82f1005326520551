/*
 * Stand-in for Facebook SDK 3 sign-in, which cannot be had here: the answer to a graph Request.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/**
	 * @return the answer, or null when the graph path has none
	 */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
