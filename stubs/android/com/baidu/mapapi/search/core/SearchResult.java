/*
 * Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.SearchResult (not served): the
 * base of search answers, with the error they carry.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
