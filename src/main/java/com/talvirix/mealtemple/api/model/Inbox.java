package com.talvirix.mealtemple.api.model;

/**
 * One inbox message (data[] of api/v1/inbox). No field of it is read yet.
 */
public class Inbox {
}
