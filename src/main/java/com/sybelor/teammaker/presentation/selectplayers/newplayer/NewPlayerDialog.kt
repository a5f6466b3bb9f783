/*
 * Shows a dialog form for a player's name and attack, defense and stamina values. It builds a
 * NewPlayerViewModel from the navigation arguments and the player DAO, then copies the view
 * model's LiveData into the title and the four text fields. Save passes the raw field text to the
 * view model, which moves the dialog on by emitting directions. Cancel just pops back.
 */
package com.sybelor.teammaker.presentation.selectplayers.newplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sybelor.teammaker.R
import com.sybelor.teammaker.respository.PlayerDatabase

class NewPlayerDialog : DialogFragment() {
    /**
     * Assigned in onViewCreated, so reading it before the view exists throws.
     */
    lateinit var viewModel: NewPlayerViewModel

    override fun getTheme() = R.style.TeamMakerDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater
            .inflate(R.layout.dialog_new_player, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The navArgs delegate reads the fragment's arguments when first accessed, and the player
        // in them may be null.
        val args: NewPlayerDialogArgs by navArgs()
        // Throws if the fragment is not attached to an activity.
        val application = requireNotNull(activity).application
        val dataSource = PlayerDatabase.getInstance(application).playerDao()
        val viewModelFactory = NewPlayerViewModel.Factory(args, dataSource, application)
        // Scoped to this fragment, so the provider returns the existing view model after a
        // configuration change and uses the factory only the first time.
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewPlayerViewModel::class.java)

        // The view model decides where to navigate. Observing with viewLifecycleOwner stops these
        // callbacks once the dialog's view is destroyed.
        viewModel.navigate.observe(viewLifecycleOwner, Observer { directions ->
            findNavController().navigate(directions)
        })

        viewModel.title.observe(viewLifecycleOwner, Observer { title ->
            requireView().apply {
                findViewById<TextView>(R.id.dialog_new_player_text_view_title).run {
                    // The title value is a string resource id, so it is resolved with getString
                    // before it is shown.
                    setText(getString(title))
                }
            }
        })

        // Each emission overwrites what the user has typed in the field.
        viewModel.playerName.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_name).setText(it)
        })

        viewModel.playerAttack.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_attack).setText(it)
        })

        viewModel.playerDefense.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_defense).setText(it)
        })

        viewModel.playerStamina.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_stamina).setText(it)
        })

        // The values are handed over as unparsed strings, so any parsing or checks happen in
        // onSaveClicked.
        requireView().findViewById<Button>(R.id.dialog_new_player_button_save).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_name).text.toString()
            val attack = requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_attack).text.toString()
            val defense = requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_defense).text.toString()
            val stamina = requireView().findViewById<EditText>(R.id.dialog_new_player_edit_text_stamina).text.toString()

            viewModel.onSaveClicked(name, attack, defense, stamina)
        }

        requireView().findViewById<Button>(R.id.dialog_new_player_button_cancel).setOnClickListener {
            // Leaves the dialog without saving anything.
            findNavController().navigateUp()
        }
    }
}
