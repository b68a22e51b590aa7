package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * Anything shown as a cell of the home page feed.
 */
public abstract class AbstractFeedItem {
}
