/*
 * Lets the user view and edit their stored profile and send the changes to the server. onCreate
 * sets up the layout and toolbar, then init fills the fields from the locally stored user info and
 * wires the save button to updateUser. updateUser reads the fields and sends them through
 * ServerApiImpl on the io scheduler. On success it stores the returned info locally and shows a
 * toast; on error it shows the error message. Pending requests live in compositeDisposable and are
 * cleared in onDestroy, so no callback reaches a destroyed activity.
 */
package com.solrafen.norranex.presentation.settings

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.norranex.forms.R
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.remote.ServerApiImpl
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.utils.UserLoginInfoUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity() {
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.title_profile))
        }
        init()
    }

    override fun onDestroy() {
        // clear disposes the running requests but leaves the container usable.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun keyboardHide() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new unattached view supplies the token, so the call still has
        // a receiver instead of failing on null.
        imm.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
    }

    private fun updateUser() {
        keyboardHide()
        // The id comes from the stored credentials, not from any field, so nothing typed on screen
        // changes which account is updated.
        val id = NorranexFormsUserCredentialsProvider().getUserInfo().id
        val email = findViewById<EditText>(R.id.user_profile_email).text.toString()
        val name = findViewById<EditText>(R.id.user_profile_username).text.toString()
        val phone = findViewById<EditText>(R.id.user_profile_phone).text.toString()
        val company = findViewById<EditText>(R.id.user_profile_company).text.toString()
        // An empty company-size field is sent as null; the other fields are sent as typed, even
        // when empty.
        val companySize = if (findViewById<EditText>(R.id.user_profile_company_size).text.isNotEmpty())
            findViewById<EditText>(R.id.user_profile_company_size).text.toString()
        else null

        compositeDisposable.add(
                ServerApiImpl().updateUser(id, email, name, phone, company, companySize)
                        .map { userInfo -> UserLoginInfoUtils.from(userInfo) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { userInfo ->
                                    NorranexFormsUserCredentialsProvider().storeUserInfo(userInfo)
                                    Toast.makeText(this, resources.getString(R.string.user_update_success), Toast.LENGTH_LONG).show()
                                },
                                { error ->
                                    Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                                }
                        )
        )
    }

    /**
     * Company and company size are set only when present, so a null value leaves that field as the
     * layout defines it; email, name and phone are always set.
     */
    fun init() {
        val userInfo = NorranexFormsUserCredentialsProvider().getUserInfo()
        findViewById<EditText>(R.id.user_profile_email).setText(userInfo.email)
        findViewById<EditText>(R.id.user_profile_username).setText(userInfo.name)
        findViewById<EditText>(R.id.user_profile_phone).setText(userInfo.phone)
        userInfo.company?.let {
            findViewById<EditText>(R.id.user_profile_company).setText(it)
        }
        userInfo.companySize?.let {
            findViewById<EditText>(R.id.user_profile_company_size).setText(it)
        }
        findViewById<Button>(R.id.user_profile_save).setOnClickListener {
            updateUser()
        }
    }
}
