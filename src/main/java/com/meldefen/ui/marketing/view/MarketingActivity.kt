/*
 * Hosts the marketing carousel: a ViewPager fed with one CardPage per resource id in the
 * marketing_pages array plus a closing FinalMarketingPage, with a circle indicator tracking the
 * pager. PageFragmentFactory turns each page into its fragment. The activity observes the shared
 * MarketingViewModel, so actions posted by the final page run against this activity.
 */
package com.meldefen.ui.marketing.view

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.meldefen.ui.marketing.finalpage.FinalMarketingPage
import com.meldefen.ui.marketing.viewmodel.MarketingViewModel
import com.framework.core.function.Transformer
import com.framework.core.util.CollectionUtils
import com.framework.ui.DataConsumer
import com.framework.ui.OneShotData
import com.framework.ui.common.action.Action
import com.framework.ui.common.page_indicator.CirclePageIndicator
import com.framework.ui.common.pager.Page
import com.framework.ui.common.pager.PagerAdapter
import com.framework.ui.common.pager.card.CardPage
import com.framework.ui.dialog.DialogUtils
import com.obmerex.nmdirect.R

/**
 * Activity class for marketing view.
 */
class MarketingActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_marketing)
    val pager = findViewById<ViewPager>(R.id.pager)
    val indicator = findViewById<CirclePageIndicator>(R.id.indicator)

    val adapter = PagerAdapter(
        supportFragmentManager,
        PageFragmentFactory(),
        CollectionUtils.map(
            DialogUtils.getResourceIds(this, R.array.marketing_pages),
            PageMapper)
            .apply {
              // Appended after the mapped cards so the login page is always last; for example, an
              // array of three ids yields four pages, and the fourth is shown by
              // GetStartedFragment.
              add(FinalMarketingPage())
            })

    pager.adapter = adapter
    indicator.setViewPager(pager)

    // With this activity as lifecycle owner, values are delivered only while it is started, and
    // the observer is removed on destroy; GetStartedFragment writes to this same ViewModel
    // instance.
    ViewModelProviders.of(this).get(MarketingViewModel::class.java).pagesLiveData
        .observe(this, LiveDataObserver(this))
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back puts the whole task in the background, and the key is consumed here.
      moveTaskToBack(true)
      return true
    }

    return super.onKeyDown(keyCode, event)
  }

  private object PageMapper : Transformer<Int, Page> {
    override fun transform(value: Int): Page = CardPage(value)
  }

  private class LiveDataObserver internal constructor(private val activity: MarketingActivity) : Observer<OneShotData<Action>> {
    override fun onChanged(action: OneShotData<Action>?) {
      // A null value is ignored; otherwise the wrapped action goes through consumeOnce and is
      // performed with this activity as its context.
      action?.consumeOnce(object : DataConsumer<Action> {
        override fun consume(data: Action) {
          data.perform(activity)
        }
      })
    }
  }

  companion object
}
