/*
 * Shows a themed dialog that asks whether to delete a player passed in as a navigation argument.
 * onViewCreated builds a DeleteConfirmationViewModel through its Factory, giving it the arguments,
 * the player DAO and the application. The dialog then observes the view model's player name to
 * fill in the body text, and its navigate events to leave the dialog. The save button asks the
 * view model to delete the player, while cancel only navigates up.
 */
package com.sybelor.teammaker.presentation.selectplayers.deleteconfirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sybelor.teammaker.R
import com.sybelor.teammaker.respository.PlayerDatabase

class DeleteConfirmationDialog: DialogFragment() {

    lateinit var viewModel: DeleteConfirmationViewModel

    override fun getTheme(): Int {
        return R.style.TeamMakerDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_delete_confirmation, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dialogArgs: DeleteConfirmationDialogArgs by navArgs()
        val application = requireNotNull(this.activity).application
        val playerDao = PlayerDatabase.getInstance(application).playerDao()
        val viewModelFactory = DeleteConfirmationViewModel.Factory(dialogArgs, playerDao, application)
        // The provider is scoped to this fragment, so the same view model survives configuration
        // changes and the factory runs only when none exists yet.
        viewModel = ViewModelProvider(this, viewModelFactory).get(DeleteConfirmationViewModel::class.java)

        // Observers bound to viewLifecycleOwner stop once the dialog's view is destroyed.
        viewModel.navigate.observe(viewLifecycleOwner, {
            this.findNavController().navigate(it)
        })

        viewModel.playerName.observe(viewLifecycleOwner, {
            view.findViewById<TextView>(R.id.dialog_delete_confirmation_text_view_body).text = getString(R.string.delete_player_confirmation, it)
        })

        view.findViewById<Button>(R.id.dialog_delete_confirmation_button_save).setOnClickListener {
            viewModel.onDeleteClicked()
        }
        view.findViewById<Button>(R.id.dialog_delete_confirmation_button_cancel).setOnClickListener {
            findNavController().navigateUp()
        }
    }
}
