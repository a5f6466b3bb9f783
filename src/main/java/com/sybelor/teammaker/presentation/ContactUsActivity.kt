/*
 * Shows a contact form and stores a non-empty message, with the email field's text, as a new
 * document in the Firestore "contact_us" collection. A submit click first checks the message, then
 * checks for a Wi-Fi, cellular or Ethernet network through isInternetAvailable, and only then
 * disables the form and starts the write. The success listener shows a toast and closes the
 * screen. The failure listener shows a toast and re-enables the form so the user can try again.
 */
package com.sybelor.teammaker.presentation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.sybelor.teammaker.R
import com.google.firebase.firestore.FirebaseFirestore

class ContactUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The listener reads the views again on each click, so it always sees the current field
        // contents.
        val button = findViewById<Button>(R.id.button_submit)
        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val text = findViewById<EditText>(R.id.et_message).text
                // Only the message is checked. The email may be empty, and a message made only of
                // spaces counts as non-empty.
                if (text.isNotEmpty()){
                    if (isInternetAvailable()){
                        // Disabling both fields and the button while the write is pending blocks a
                        // second submit of the same message. The button label changes to show
                        // progress.
                        findViewById<EditText>(R.id.et_message).isEnabled = false
                        findViewById<EditText>(R.id.et_email).isEnabled = false
                        findViewById<Button>(R.id.button_submit).isEnabled = false
                        findViewById<Button>(R.id.button_submit).setText(R.string.sending)

                        val db = FirebaseFirestore.getInstance()
                        // The email is stored as typed, with no format check.
                        val contactUsData = hashMapOf(
                            "email" to findViewById<EditText>(R.id.et_email).text.toString(),
                            "message" to findViewById<EditText>(R.id.et_message).text.toString()
                        )
                        db.collection("contact_us")
                            .document()
                            .set(contactUsData)
                            .addOnSuccessListener {
                                Toast.makeText(
                                    this@ContactUsActivity,
                                    getString(R.string.message_sent_successfully),
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                            .addOnFailureListener{
                                Toast.makeText(
                                    this@ContactUsActivity,
                                    getString(R.string.contact_us_error_try_again),
                                    Toast.LENGTH_SHORT
                                ).show()
                                // These steps undo exactly what was done before the write: both
                                // fields, the button state and its label are restored.
                                findViewById<EditText>(R.id.et_message).isEnabled = true
                                findViewById<EditText>(R.id.et_email).isEnabled = true
                                findViewById<Button>(R.id.button_submit).isEnabled = true
                                findViewById<Button>(R.id.button_submit).setText(getString(R.string.submit))
                            }
                    } else {
                        Toast.makeText(
                            this@ContactUsActivity,
                            getString(R.string.no_internet_connection),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    Toast.makeText(
                        this@ContactUsActivity,
                        getString(R.string.message_cant_be_empty),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Up navigation just closes this screen instead of rebuilding a parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Returns true only when the active network uses an accepted transport. It tests the kind of
     * network, not whether the internet can actually be reached. With no service, no active
     * network or other transports, the result stays false.
     */
    fun isInternetAvailable(): Boolean {
        var result = false
        val cm:ConnectivityManager? = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= 23) {
            if (cm != null) {
                cm.getNetworkCapabilities(cm.activeNetwork)?.apply {
                    if (this.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            this.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            this.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    ){
                        result = true
                    }
                }
            }
        } else {
            // On old devices only Wi-Fi and mobile types count, so Ethernet is not accepted here,
            // unlike on the newer path.
            if (cm != null) {
                cm.activeNetworkInfo?.apply {
                    if (this.type == ConnectivityManager.TYPE_WIFI ||
                        this.type == ConnectivityManager.TYPE_MOBILE){
                        result = true
                    }
                }
            }
        }
        return result
    }
}
