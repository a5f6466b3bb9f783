/*
 * Shows the sport-choice screen, passes each radio button's check change to SportSurveyViewModel
 * and mirrors the view model's state onto the Done button. onViewCreated wires things in a fixed
 * order: inset padding, view model lookup, LiveData observers, radio listeners, then the Done
 * click. Navigation is driven by the view model's navigate LiveData, which the fragment hands to
 * the NavController. The Done button's first state comes from the first isButtonEnabled value,
 * which is false while no sport is chosen.
 */
package com.sybelor.teammaker.presentation.sportsurvey

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.view.updatePaddingRelative
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.sybelor.teammaker.R
import com.sybelor.teammaker.common.doOnApplyWindowInsets
import com.sybelor.teammaker.presentation.custom.CheckableIndicatorButton
import com.sybelor.teammaker.presentation.custom.RadioIndicatorButton

class SportSurveyFragment : Fragment() {

    private lateinit var viewModel: SportSurveyViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_sport, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Push the top anchor below the status bar
        requireView().findViewById<FrameLayout>(R.id.fragment_select_sport_layout_top_anchor).doOnApplyWindowInsets { view, windowInsets, initialPadding ->
            view.updatePaddingRelative(top = initialPadding.top + windowInsets.systemWindowInsetTop)
        }

        // Scoped to this fragment, so the view model and its current choice survive configuration
        // changes for as long as the fragment does.
        viewModel = ViewModelProvider(this).get(SportSurveyViewModel::class.java)

        // Observing with viewLifecycleOwner ties the observers to the view, so they stop when the
        // view is destroyed and are added again when it is recreated.
        viewModel.navigate.observe(viewLifecycleOwner, { navDirections ->
            findNavController().navigate(navDirections)
        })
        viewModel.isButtonEnabled.observe(viewLifecycleOwner, { isButtonEnabled ->
            if (isButtonEnabled) {
                requireView().findViewById<Button>(R.id.fragment_select_sport_button_done).isEnabled = true
                requireView().findViewById<Button>(R.id.fragment_select_sport_button_done)
                    .setTextColor(Color.WHITE)
                requireView().findViewById<Button>(R.id.fragment_select_sport_button_done)
                    .setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                requireView().findViewById<Button>(R.id.fragment_select_sport_button_done).isEnabled = false
                requireView().findViewById<Button>(R.id.fragment_select_sport_button_done)
                    .setTextColor(Color.LTGRAY)
                requireView().findViewById<Button>(R.id.fragment_select_sport_button_done)
                    .setTypeface(Typeface.DEFAULT)
            }
        })

        // All six sport buttons share one listener, which tells them apart by view id. A new
        // button needs a line here and a case in SportSurveyViewModel.onSportChoiceClicked, or its
        // id maps to Sport.EMPTY.
        requireView().findViewById<RadioIndicatorButton>(R.id.fragment_selection_sport_radio_button_soccer)
            .addOnCheckChangeListener(checkChangedListener)
        requireView().findViewById<RadioIndicatorButton>(R.id.fragment_selection_sport_radio_button_basketball)
            .addOnCheckChangeListener(checkChangedListener)
        requireView().findViewById<RadioIndicatorButton>(R.id.fragment_selection_sport_radio_button_cricket)
            .addOnCheckChangeListener(checkChangedListener)
        requireView().findViewById<RadioIndicatorButton>(R.id.fragment_selection_sport_radio_button_rugby)
            .addOnCheckChangeListener(checkChangedListener)
        requireView().findViewById<RadioIndicatorButton>(R.id.fragment_selection_sport_radio_button_volleyball)
            .addOnCheckChangeListener(checkChangedListener)
        requireView().findViewById<RadioIndicatorButton>(R.id.fragment_selection_sport_radio_button_other)
            .addOnCheckChangeListener(checkChangedListener)

        requireView().findViewById<Button>(R.id.fragment_select_sport_button_done).setOnClickListener {
            viewModel.onDoneClicked()
        }
    }

    /**
     * Created with the fragment, before onViewCreated runs, so it exists when the buttons register
     * it. It reads viewModel only when a check change happens, after viewModel has been assigned.
     */
    private val checkChangedListener = object :
        CheckableIndicatorButton.OnCheckedChangeListener {
        // isChecked is not consulted: the id of whichever button reports a change alone decides
        // the new choice.
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            view.id.also { id ->
                viewModel.onSportChoiceClicked(id)
            }
        }
    }
}
