package com.talvirix.mealtemple.api.model;

/**
 * Details of a sent package, as handed to SendPackageWs callbacks. No field of it is read yet.
 */
public class SendPackageDetail {
}
