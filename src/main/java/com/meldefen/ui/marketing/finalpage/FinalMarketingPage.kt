package com.meldefen.ui.marketing.finalpage

import com.framework.ui.common.pager.Page

/**
 * UI page class for final page of marketing views.
 */
class FinalMarketingPage : Page
