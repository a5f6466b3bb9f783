/*
 * Dialog for one player that sends each button tap to PlayerOptionsViewModel and lets that view
 * model's LiveData drive it back. navigate and dismiss move the nav controller, playerName fills
 * the header, and addPhoto starts the photo flow. That flow checks or requests the gallery
 * permission, opens the system picker, copies the chosen image into app storage and hands the view
 * model a player pointing at the copy. photoPlayer carries the player from the addPhoto event
 * through to onActivityResult.
 */
package com.sybelor.teammaker.presentation.selectplayers.options

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sybelor.teammaker.R
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.crashlytics.CrashHandler
import com.sybelor.teammaker.model.PLAYER_DELETE
import com.sybelor.teammaker.model.PLAYER_EDIT
import com.sybelor.teammaker.model.PLAYER_PHOTO
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.model.REQUEST_PERMISSIONS_FOR_GALLERY_PICK
import com.sybelor.teammaker.model.REQUEST_SELECT_PICTURE
import com.sybelor.teammaker.respository.PlayerDatabase
import java.io.File

/**
 * Offers edit, add photo and delete for the player passed in the navigation arguments.
 */
class PlayerOptionsDialog : DialogFragment() {

    lateinit var viewModel: PlayerOptionsViewModel
    /**
     * Set when addPhoto fires and read in onActivityResult, which ignores any result while it is
     * null.
     */
    private var photoPlayer: Player? = null

    /**
     * READ_MEDIA_IMAGES from API 33 on, READ_EXTERNAL_STORAGE below; the same permission is both
     * checked and requested.
     */
    private val galleryPermission =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun getTheme() = R.style.TeamMakerDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater
            .inflate(R.layout.dialog_player_options, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: PlayerOptionsDialogArgs by navArgs()
        val application = requireActivity().application
        val playerDao = PlayerDatabase.getInstance(application).playerDao()
        // ViewModelProvider keeps one view model per fragment across configuration changes, so the
        // factory only runs when none exists yet.
        viewModel = ViewModelProvider(this, PlayerOptionsViewModel.Factory(args, application, playerDao))
            .get(PlayerOptionsViewModel::class.java)

        // Observers are tied to viewLifecycleOwner, so they stop when the dialog's view is
        // destroyed and are not added twice on re-creation.
        viewModel.navigate.observe(viewLifecycleOwner, Observer { findNavController().navigate(it) })
        viewModel.playerName.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.dialog_player_options_text_view_name).text = it
        })
        viewModel.addPhoto.observe(viewLifecycleOwner, Observer { player ->
            photoPlayer = player
            // Already granted opens the picker at once; otherwise onRequestPermissionsResult opens
            // it once the user grants.
            if (ContextCompat.checkSelfPermission(requireContext(), galleryPermission) == PackageManager.PERMISSION_GRANTED) {
                pickPicture()
            } else {
                requestPermissions(arrayOf(galleryPermission), REQUEST_PERMISSIONS_FOR_GALLERY_PICK)
            }
        })
        // navigateUp pops this dialog off the back stack.
        viewModel.dismiss.observe(viewLifecycleOwner, Observer { findNavController().navigateUp() })

        view.findViewById<Button>(R.id.dialog_player_options_button_edit).setOnClickListener {
            Analytics.logEventWithoutParams(context, PLAYER_EDIT)
            viewModel.onEditPlayerClicked()
        }
        view.findViewById<Button>(R.id.dialog_player_options_button_add_photo).setOnClickListener {
            viewModel.onAddPhotoClicked()
        }
        view.findViewById<Button>(R.id.dialog_player_options_button_delete).setOnClickListener {
            Analytics.logEventWithoutParams(context, PLAYER_DELETE)
            viewModel.onDeletePlayerClicked()
        }
    }

    private fun pickPicture() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_SELECT_PICTURE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so the first result decides; a denial, or the empty
        // array of an interrupted request, does nothing.
        if (requestCode == REQUEST_PERMISSIONS_FOR_GALLERY_PICK && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            pickPicture()
        }
    }

    /**
     * Copies the picked picture into the app-name folder of the external files, where
     * DeleteConfirmationViewModel removes it from, and points the player at the copy.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        val player = photoPlayer
        // Any other request, a cancelled pick, no picked uri or no pending player leaves the
        // player unchanged.
        if (requestCode != REQUEST_SELECT_PICTURE || resultCode != Activity.RESULT_OK || uri == null || player == null) return
        try {
            val dir = requireContext().getExternalFilesDir(File.separator + getString(R.string.app_name) + File.separator)
            // Id plus current millis, such as player_4_<millis>.jpg, gives each pick its own file
            // instead of overwriting the last one.
            val image = File(dir, "player_${player.id}_${System.currentTimeMillis()}.jpg")
            // use closes both streams even when the copy throws.
            requireContext().contentResolver.openInputStream(uri)?.use { input ->
                image.outputStream().use { input.copyTo(it) }
            }
            Analytics.logEventWithoutParams(context, PLAYER_PHOTO)
            // Only imagePath changes; the copy keeps every other field.
            viewModel.updatePlayer(player.copy(imagePath = image.absolutePath))
        } catch (e: Exception) {
            // An exception from locating, opening or copying the file is reported through
            // CrashHandler, and the update call above is skipped.
            CrashHandler.logException(e)
        }
    }
}
