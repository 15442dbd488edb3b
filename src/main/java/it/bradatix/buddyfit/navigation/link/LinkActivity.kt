/*
 * Entry activity for incoming links: it reports the URI to Adjust, turns it into a RedirectPage
 * stored on repository.core, then starts MainActivity and finishes itself. With no URI data, an
 * empty RedirectPage is still stored.
 */
package it.bradatix.buddyfit.navigation.link

import android.content.Intent
import android.os.Bundle

import com.adjust.sdk.Adjust

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.MainActivity
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.RedirectPage
import it.bradatix.buddyfit.navigation.base.BaseActivity

@AndroidEntryPoint(BaseActivity::class)
class LinkActivity : Hilt_LinkActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link)
        R.color.primary.let {
            setNavigationBarColor(it)
            setStatusBarColor(it)
        }
        val redirectPage = RedirectPage()
        Adjust.appWillOpenUrl(intent.data, applicationContext)
        intent.data?.let { uri ->
            when (uri.scheme) {
                "buddyfit" -> {
                    redirectPage.id = uri.getQueryParameter("id")
                    redirectPage.tab = uri.getQueryParameter("tab")
                    redirectPage.type = "/${uri.host}"
                }
                else -> {
                    redirectPage.id = uri.getQueryParameter("id")
                    redirectPage.tab = uri.getQueryParameter("tab")
                    redirectPage.type = uri.path
                }
            }
        }
        repository.core.redirectPage = redirectPage
        val intent = Intent(this, MainActivity::class.java)
        // If a MainActivity is already in the task, the activities above it are cleared instead of
        // a new one being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        finish()
        startActivity(intent)
    }
}
