/*
 * Maps each pager page to its fragment: a CardPage to a CardPageFragment built from it, a
 * FinalMarketingPage to GetStartedFragment, and any other Page type to a RuntimeException, so the
 * pager in MarketingActivity works only with these two kinds.
 */
package com.meldefen.ui.marketing.view

import androidx.fragment.app.Fragment
import com.meldefen.ui.marketing.finalpage.FinalMarketingPage
import com.framework.ui.common.pager.Page
import com.framework.ui.common.pager.PageFactory
import com.framework.ui.common.pager.card.CardPage
import com.framework.ui.common.pager.card.CardPageFragment

class PageFragmentFactory : PageFactory<Page> {
  override fun createFragment(page: Page): Fragment {
    return when {
      page is CardPage -> {
        CardPageFragment.newInstance(page)
      }
      page is FinalMarketingPage -> {
        GetStartedFragment()
      }
      else -> {
        throw RuntimeException("Unknown page " + PageFragmentFactory::class.java.simpleName)
      }
    }
  }
}
