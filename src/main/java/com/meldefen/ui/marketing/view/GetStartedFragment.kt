/*
 * Shows the last marketing frame with a login button. A click wraps a DefaultAction in OneShotData
 * and posts it to the activity-scoped MarketingViewModel, where the observer in MarketingActivity
 * performs it.
 */
package com.meldefen.ui.marketing.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.meldefen.ui.marketing.viewmodel.MarketingViewModel
import com.framework.ui.DefaultAction
import com.framework.ui.OneShotData
import com.obmerex.nmdirect.R

/**
 * UI frame following last frame of marketing view, showing login button.
 */
class GetStartedFragment : Fragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_get_started_marketing_page, null, false)
    val button = view.findViewById<Button>(R.id.btn_swnlogin)

    // Throws if the fragment is not attached. The activity is the ViewModel scope, so this
    // fragment and MarketingActivity share one MarketingViewModel instance.
    val appCompatActivity = activity!!
    val viewModel = ViewModelProviders.of(appCompatActivity).get(MarketingViewModel::class.java)

    button.setOnClickListener(object : View.OnClickListener {
      override fun onClick(arg0: View) {
        val action = DefaultAction()
        viewModel.pagesLiveData.setValue(OneShotData.of(action))
      }
    })

    return view
  }

  companion object
}
