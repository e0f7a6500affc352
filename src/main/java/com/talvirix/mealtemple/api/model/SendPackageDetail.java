package com.talvirix.mealtemple.api.model;

public class SendPackageDetail {
}
