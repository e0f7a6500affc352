package com.talvirix.mealtemple.ui.order;

import com.talvirix.mealtemple.ui.base.BaseActivity;

/**
 * One order's detail.
 */
public class OrderDetailActivity extends BaseActivity {
}
