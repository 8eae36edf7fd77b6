package com.telbevio.sdk;

/**
 * The base of the providers of ad keywords.
 */
public abstract class BaseKeywordProvider {
}
