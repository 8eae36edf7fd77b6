package com.telbevio.sdk.ads;

import com.telbevio.sdk.BaseKeywordProvider;

/**
 * Represents the keyword provider for the Facebook ads
 */
public class FacebookKeywordProvider extends BaseKeywordProvider {

}
