/*
 * MainActivity hosts the action bar, a navigation drawer and a nav host fragment, and sends every
 * user action through MainViewModel. Drawer clicks and the search menu item only call view-model
 * methods. The view model answers through LiveData that the observers in setupObservers turn into
 * fragment navigation, activity launches, mail or link intents, or dialogs. Dialog results such as
 * accepting the disclaimer go back to the view model. The navigation observers read navController,
 * which is assigned in setupView, so that method must have run before any launch event arrives.
 */
package com.garvarex.saul.mundomanga4.ui.mainActivity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.di.component.ActivityComponent
import com.garvarex.saul.mundomanga4.lib.MyAlertDialog
import com.garvarex.saul.mundomanga4.lib.RateThisApp
import com.garvarex.saul.mundomanga4.lib.utils.GeneralUtils
import com.garvarex.saul.mundomanga4.lib.utils.common.EventObserver
import com.garvarex.saul.mundomanga4.ui.base.BaseActivity
import com.garvarex.saul.mundomanga4.ui.pro.BecomeProActivity
import com.garvarex.saul.mundomanga4.ui.searchactivity.SearchActivity
import com.garvarex.saul.mundomanga4.ui.settingsActivity.SettingsActivity

class MainActivity : BaseActivity<MainViewModel>(),
        NavigationView.OnNavigationItemSelectedListener {

    //init nav elements
    private lateinit var mAppBarConfiguration: AppBarConfiguration
    /**
     * Lateinit and assigned in setupView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController

    override fun provideLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun injectDependencies(activityComponent: ActivityComponent) = activityComponent.inject(this)

    override fun setupObservers() {
        super.setupObservers()

        // The disclaimer dialog opens only when the event carries true; a false event is consumed
        // with no effect.
        viewModel.disclaimerDlg.observe(this, EventObserver { if (it) showDisclaimerDlg() })
        viewModel.userAskForManga.observe(this, Observer { userAskedForManga(it) })
        // The emitted value is ignored, so any emission opens the pro dialog.
        viewModel.becomeProDlg.observe(this, Observer {showBecomeProDlg()})
        // The Triple carries a title string resource id, the message text, and a package name that
        // may be null; a null name hides the update button.
        viewModel.newUpdateDlg.observe(this, Observer { showNewUpdateDialog(it.first, it.second, it.third) })

        // These four events move the nav host to a top-level destination, the same ids listed in
        // the AppBarConfiguration.
        viewModel.launchHome.observe(this, EventObserver {
            navController.navigate(R.id.nav_home)
        })

        viewModel.launchFav.observe(this, EventObserver {
            navController.navigate(R.id.nav_favorites)
        })

        viewModel.launchLatest.observe(this, EventObserver {
            navController.navigate(R.id.nav_latest)
        })

        viewModel.launchGenres.observe(this, EventObserver {
            navController.navigate(R.id.nav_genres)
        })

        viewModel.launchBecomePro.observe(this, EventObserver{
            startActivity(Intent(this, BecomeProActivity::class.java))
        })

        viewModel.launchDiscord.observe(this, EventObserver {
            GeneralUtils.goToLink(this, "https://discord.gg/example")
        })

        viewModel.launchEmail.observe(this, EventObserver {
            // The address, subject and body all come from string resources.
            GeneralUtils.sendMail(this,
                    GeneralUtils.createEmailMessage(
                            getString(R.string.email_contact),
                            getString(R.string.email_subject),
                            getString(R.string.email_body)
                    )
            )
        })

        viewModel.launchSettings.observe(this, EventObserver {
            startActivity(Intent(this, SettingsActivity::class.java))
        })

        viewModel.launchSearch.observe(this, EventObserver {
            startActivity(Intent(this, SearchActivity::class.java))
        })
    }

    override fun setupView(savedInstanceState: Bundle?) {

        //agregue la action bar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        initNavigationDrawer()

        // This is assigned after initNavigationDrawer, which finds the same controller through its
        // own local lookup.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        rateApp()
    }

    /**
     * para firebase mostrar el token en el logcat
     */
    private fun getToken() {
        val instanceId = FirebaseInstanceId.getInstance()

        // The token arrives asynchronously; on failure a warning with the exception is logged and
        // nothing else happens.
        instanceId.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("MainActivity", "error al obtener el token", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result!!.token
            Log.d("MainActivity", token)
        }
    }

    /**
     * inicializa el navigation drawer
     */
    private fun initNavigationDrawer() {
        // These ids are top-level destinations, so on them the toolbar shows the drawer icon
        // instead of a back arrow. Passing the DrawerLayout lets that icon open the drawer.
        mAppBarConfiguration = AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_favorites, R.id.nav_latest, R.id.nav_genres, R.id.nav_email
        ).setOpenableLayout(findViewById<DrawerLayout>(R.id.drawer_layout)).build()

        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration)
        NavigationUI.setupWithNavController(findViewById<NavigationView>(R.id.nav_view), navController)
        // NavigationView holds a single item listener, so this replaces the one set up by
        // setupWithNavController. Drawer clicks then reach onNavigationItemSelected and the view
        // model instead of navigating directly.
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
    }

    /**
     * muestra un dialogo pidiendo al usuario que califique la app en la play store
     */
    private fun rateApp(){
        RateThisApp.onCreate(this)
        // The rate dialog is requested from setupView, so the check runs each time this activity's
        // view is set up.
        RateThisApp.showRateDialogIfNeeded(this, R.style.AlertDialogMaterialTheme)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu ~ this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // At a top-level destination navigateUp opens the drawer; otherwise it pops the back
        // stack. When it cannot handle the event, the superclass gets it.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when(item.itemId) {
            // Search does not start SearchActivity here. The view model answers with launchSearch,
            // whose observer starts it. The super result is returned for every item.
            R.id.action_search -> viewModel.onSearchPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * muestra un dialogo con el disclaimer
     */
    private fun showDisclaimerDlg() {
        val dlg = MyAlertDialog(this, R.string.dlg_disclaimer_title, R.string.dlg_disclaimer_msg).apply {
            // Only the positive button reports acceptance to the view model.
            setPosBtn(R.string.dlg_positive_text_ok, DialogInterface.OnClickListener { _, _ ->
                viewModel.onDisclaimerDlgAccepted()
            })
        }

        dlg.show()
    }

    /**
     * envia al usuario al email de ask for manga para que pida un manga
     */
    private fun userAskedForManga(emailAccount: String) {
        // The account string is substituted into the body resource's format argument.
        GeneralUtils.sendMail(this,
                GeneralUtils.createEmailMessage(
                        getString(R.string.email_contact),
                        getString(R.string.ask_for_manga_email_subject),
                        getString(R.string.ask_for_manga_email_body, emailAccount)
                )
        )
    }

    /**
     * muestra un dialogo donde se muestran las ventajas de convertirse a pro
     */
    private fun showBecomeProDlg() {
        val dlg = MyAlertDialog(this, R.string.dlg_become_pro_title, R.string.dlg_become_pro_msg).apply {
            setPosBtn(R.string.ok, null)
        }

        dlg.show()
    }

    /**
     * muestra que hay un update de la app en la play store
     */
    private fun showNewUpdateDialog(idTitle: Int, msg: String, packageName: String?) {
        val dlg = MyAlertDialog(this, idTitle, msg).apply {
            //si packageName no es nulo es porque se debe mostrar el boton de update
            if (packageName != null)
                setPosBtn(R.string.dlg_new_update_btn_positive, DialogInterface.OnClickListener { _, _ ->
                    GeneralUtils.goToPlayStore(packageName, this@MainActivity)
                })
            setNegBtn(R.string.reader_dlg_btn_cancel, null)
        }

        dlg.show()
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Ids with no branch here do nothing, but the drawer still closes. Items such as discord
        // or settings are handled by the view model rather than by the nav graph.
        when(item.itemId) {
            R.id.nav_home -> viewModel.onHomeSelected()
            R.id.nav_discord -> viewModel.onDiscordSelected()
            R.id.nav_email -> viewModel.onEmailSelected()
            R.id.nav_favorites -> viewModel.onFavSelected()
            R.id.nav_genres -> viewModel.onGenresSelected()
            R.id.nav_latest -> viewModel.onLatestSelected()
            R.id.nav_settings -> viewModel.onSettingsSelected()
            R.id.nav_ask_for_manga -> viewModel.onAskedForManga()
            R.id.nav_become_pro -> viewModel.onBecomeProSelected()
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true marks the clicked item as selected in the drawer.
        return true
    }
}
