/* Stand-in for the Baidu map SDK (a renderer): keeps what the app sets so that it can be read; draws nothing. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		/**
		 * Only NO_ERROR here; Baidu's enum also has failure codes.
		 */
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
