/*
 * Lists the widgets stored in WidgetDatabase in a RecyclerView and lets the user open one, edit
 * it, reorder, delete, or turn it into a launcher shortcut. Adding runs in steps. The add button
 * takes a new host id, allocates an app widget id and opens the system picker. onActivityResult
 * then runs the provider's configure screen if it has one, and finally saves the widget and
 * appends it to the adapter. nowHostId is the shared state across those steps: it is set at the
 * start and cleared on cancel or on success. Edit mode lives in the adapter and controls whether
 * drag reordering is attached.
 */
package net.milabex.smallapp.smallwidget.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.databinding.DataBindingUtil
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.crashlytics.android.Crashlytics

import net.milabex.smallapp.smallwidget.R
import net.milabex.smallapp.smallwidget.activity.ad.AdActivity
import net.milabex.smallapp.smallwidget.activity.widget_List.WidgetRecyclerViewAdapter
import net.milabex.smallapp.smallwidget.databinding.ActivityStartBinding
import net.milabex.smallapp.smallwidget.db.WidgetDatabase
import net.milabex.smallapp.smallwidget.db.WidgetInfo
import net.milabex.smallapp.smallwidget.dialog.EditDialog
import net.milabex.smallapp.smallwidget.util.thumbnail
import net.milabex.smallappframework.getBitmap

class StartActivity : AppCompatActivity() {
    /**
     * Non-null from the add click until the add finishes or is cancelled; while it is set, further
     * add clicks do nothing, so only one add can be in progress.
     */
    private var nowHostId: Int? = null // ウィジェット作成にユーザーのアクションが必要なものは設定
    lateinit var adapter: WidgetRecyclerViewAdapter
    private lateinit var database: WidgetDatabase
    /**
     * Reads the adapter, so it may only be called after onCreate has assigned it.
     */
    internal fun isEditMode(): Boolean = adapter.isEditMode
    /**
     * Redraws every row so they can show the new mode, then turns drag reordering on or off. The
     * two buttons are swapped only when the 500 ms spin ends, so the old button stays visible
     * while it turns.
     */
    internal fun setEditMode(editMode: Boolean) {
        adapter.isEditMode = editMode
        adapter.notifyDataSetChanged()
        if (editMode) {
            // Attaching the helper is what makes rows draggable; the callbacks below write the
            // result back to the database.
            recyclerViewMotionHelper.attachToRecyclerView(binding.recyclerView)

            ObjectAnimator.ofFloat(binding.widgetAddButton, "rotation", 0f, 360f).apply {
                duration = 500
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        binding.widgetAddButton.visibility = View.GONE
                        binding.enterButton.visibility = View.VISIBLE
                    }
                })
                start()
            }
        } else {
            // Passing null detaches the helper, so rows can no longer be dragged.
            recyclerViewMotionHelper.attachToRecyclerView(null)
            ObjectAnimator.ofFloat(binding.enterButton, "rotation", 0f, -360f).apply {
                duration = 500
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        binding.enterButton.visibility = View.GONE
                        binding.widgetAddButton.visibility = View.VISIBLE
                    }
                })
                start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = WidgetDatabase(applicationContext)
        // The binding is stored in the field only after the listeners are set, so setEditMode,
        // which uses the field, must not run before that assignment.
        val binding = DataBindingUtil.inflate<ActivityStartBinding>(LayoutInflater.from(this), R.layout.activity_start, null, false)
        setContentView(binding.root)
        // In this mode the activity was started to pick a shortcut: a tap on an item returns a
        // shortcut instead of opening the widget.
        if (intent.action == Intent.ACTION_CREATE_SHORTCUT) {
            binding.toolBar.title = resources.getString(R.string.shortcut)
        }

        binding.widgetAddButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Ignores the click while an earlier add is still waiting for its result.
                if (nowHostId == null) {
                    // Each added widget gets its own host id from the database, and that id is
                    // later saved together with the widget.
                    nowHostId = database.getNextHostId()

                    // The id is allocated on the new host first; the picker binds the chosen
                    // provider to it and sends it back in the result extras.
                    val appWidgetHost = AppWidgetHost(applicationContext, nowHostId!!)
                    val appWidgetId = appWidgetHost.allocateAppWidgetId()
                    val pickIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    startActivityForResult(pickIntent, RequestCode.INIT_WIDGET.ordinal)
                }
            }
        })
        binding.enterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setEditMode(false)
            }
        })
        setSupportActionBar(binding.toolBar)
        this.binding = binding

        this.adapter = WidgetRecyclerViewAdapter(context = this@StartActivity).apply {
            // The database list is copied once; removals, additions and reorders below update this
            // list and the database separately.
            items.addAll(database.getWidgets())

            onItemClickListener = (object : WidgetRecyclerViewAdapter.ListenerManager.Companion.OnItemClickListener {
                override fun onClick(position: Int, widgetInfo: WidgetInfo) {
                    // Taps are ignored in edit mode so that a drag does not also open the item.
                    if (this@apply.isEditMode) return

                    when (intent.action) {
                        Intent.ACTION_CREATE_SHORTCUT ->
                            createShortcut(widgetInfo)
                        else -> startSmallApp(this@StartActivity, widgetInfo.id)
                    }
                }
            })
            onItemLongClickListener = (object : WidgetRecyclerViewAdapter.ListenerManager.Companion.OnItemLongClickListener {
                override fun onLongClick(position: Int, widgetInfo: WidgetInfo): Boolean {
                    // Returning false leaves the long press unhandled, so no menu opens while
                    // picking a shortcut or while sorting.
                    if (intent.action == Intent.ACTION_CREATE_SHORTCUT) return false
                    if (isEditMode()) return false

                    AlertDialog.Builder(this@apply.context).run {
                        // The handler's index follows this array order: 0 edit, 1 sort, 2
                        // shortcut, 3 delete.
                        setItems(arrayOf(resources.getString(R.string.edit),
                                resources.getString(R.string.sort),
                                resources.getString(R.string.shortcut),
                                resources.getString(R.string.delete))) { _: DialogInterface?, i: Int ->
                            when (i) {
                                0 -> EditDialog.getInstance(widgetInfo).show(supportFragmentManager, "edit")
                                1 -> setEditMode(true)
                                2 -> createShortcut(widgetInfo)
                                3 -> AlertDialog.Builder(this@apply.context).run {
                                    setTitle(resources.getString(R.string.really_remove))
                                    // Removes the widget from both the adapter list and the
                                    // database by id, then redraws the list.
                                    setPositiveButton("OK") { _, _ ->
                                        this@StartActivity.adapter.items.remove(widgetInfo)
                                        database.removeWidget(widgetInfo.id)
                                        this@StartActivity.adapter.notifyDataSetChanged()
                                    }
                                    setNegativeButton("CANCEL") { _, _ ->

                                    }
                                    create()
                                }.show()
                            }
                        }

                    }.show()
                    // True consumes the long press once the menu is shown.
                    return true
                }

            })
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@StartActivity)
            this@StartActivity.adapter.notifyDataSetChanged()
            setAdapter(this@StartActivity.adapter)
        }

    }

    /**
     * Handles results from both steps of adding a widget, first by result code and then by request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                // With no add in progress there is no allocated id to clean up.
                val id = nowHostId ?: let {
                    return@onActivityResult
                }
                // A cancel at either step ends the add and deletes the allocated app widget id
                // from its host, so the unused id is not left behind.
                if (requestCode == RequestCode.INIT_WIDGET.ordinal || requestCode == RequestCode.CREATE_WIDGET.ordinal) {
                    nowHostId = null
                    // Returns early when the result carries no id; nowHostId has already been
                    // cleared by then.
                    val appWidgetId = data?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) ?: let {
                        return@onActivityResult
                    }
                    val widgetHost = AppWidgetHost(applicationContext, id)
                    widgetHost.deleteAppWidgetId(appWidgetId)
                }
            }
            Activity.RESULT_OK -> {
                // After the pick, a provider that declares a configure activity gets it started
                // with the same id. Otherwise this method calls itself as if configuration had
                // succeeded, passing the same data that carries the id.
                if (requestCode == RequestCode.INIT_WIDGET.ordinal) {
                    val bundle = data!!.extras!!
                    val appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                    val appWidgetInfo = AppWidgetManager
                            .getInstance(applicationContext)
                            .getAppWidgetInfo(appWidgetId)
                    if (appWidgetInfo.configure != null) {
                        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        intent.component = appWidgetInfo.configure
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        startActivityForResult(intent, RequestCode.CREATE_WIDGET.ordinal)
                    } else {
                        onActivityResult(RequestCode.CREATE_WIDGET.ordinal, Activity.RESULT_OK, data)
                    }
                } else if (requestCode == RequestCode.CREATE_WIDGET.ordinal) {
                    val extras = data!!.extras!!
                    // This local copy hides the field; the field itself is cleared further down
                    // through this.
                    val nowHostId = nowHostId ?: let {
                        return@onActivityResult
                    }
                    val appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                    val appWidgetInfo = AppWidgetManager
                            .getInstance(applicationContext)
                            .getAppWidgetInfo(appWidgetId)

                    // Saves the host id, the app widget id and the provider's label, then appends
                    // the returned WidgetInfo to the end of the list.
                    val newWidget = database.addWidget(nowHostId, appWidgetId, appWidgetInfo.label)
                    adapter.items.add(newWidget)
                    adapter.notifyDataSetChanged()
                    this.nowHostId = null
                }
            }
            else -> {
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Only the ad item opens anything, but every selection is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ad_remove -> {
                startActivity(Intent(this, AdActivity::class.java))
            }
        }
        return true
    }


    /**
     * Created with the activity; it uses adapter only inside its callbacks, so the lateinit field
     * is set by the time they run. Only up and down drags reorder rows.
     */
    private val recyclerViewMotionHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Swaps the two positions in the list. For example, with from 0 and to 1, the items
            // trade places and the view animates the move.
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            val item = adapter.items[from]
            adapter.items[from] = adapter.items[to]
            adapter.items[to] = item
            adapter.notifyItemMoved(from, to)
            return true
        }

        // A swipe removes nothing, so the row is redrawn back in its place.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }

        // Called when a drag ends, so the full order is written to the database once per drag
        // instead of on every step.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            database.updateOrder(adapter.items)
        }
    })

    /**
     * Back leaves edit mode first; only a second press closes the activity.
     */
    override fun onBackPressed() {
        if (isEditMode()) {
            setEditMode(false)
        } else {
            super.onBackPressed()
        }
    }

    private lateinit var binding: ActivityStartBinding
    /**
     * Their ordinals are the request codes: INIT_WIDGET is 0 and CREATE_WIDGET is 1.
     */
    private enum class RequestCode {
        INIT_WIDGET,
        CREATE_WIDGET
    }

    /**
     * Builds an intent that opens ShortcutStartActivity with the stored widget id under "ID". It
     * then either hands that intent back to the launcher that asked for it or asks the launcher to
     * add it. The icon comes from the provider app's own resources.
     */
    fun createShortcut(widgetInfo: WidgetInfo) {
        // widget_id is the app widget id bound to the host, which is separate from the database id
        // used for the shortcut.
        val appWidgetInfo = AppWidgetManager.getInstance(applicationContext).getAppWidgetInfo(widgetInfo.widget_id)

        try {
            val packageName = appWidgetInfo.provider.packageName
            val packageManager = applicationContext.packageManager
            val resources = packageManager.getResourcesForApplication(packageName)
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                // On API 21 and later each launch opens as a separate document task; older
                // versions use a new task kept out of recents.
                flags = if (Build.VERSION.SDK_INT >= 21) {
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                } else Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                setClassName(this@StartActivity.packageName, ShortcutStartActivity::class.java.name)
                putExtra("ID", widgetInfo.id)
            }
            // On API 26 and later the database id becomes the shortcut id, and the icon is wrapped
            // as an adaptive bitmap.
            if (Build.VERSION.SDK_INT >= 26) {
                val info = ShortcutInfo.Builder(applicationContext,
                        widgetInfo.id.toString())
                        .setActivity(ComponentName(this, javaClass))
                        .setShortLabel(widgetInfo.name)
                        .setLongLabel(widgetInfo.name).apply {
                            setIcon(Icon.createWithAdaptiveBitmap(
                                    resources.getDrawable(appWidgetInfo.icon).getBitmap()))
                            setIntent(intent)
                        }
                        .build()

                val manager = getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
                // When the launcher asked for a shortcut, the result intent is returned and the
                // activity finishes; otherwise the launcher is asked to pin the shortcut.
                if (this@StartActivity.intent.action == Intent.ACTION_CREATE_SHORTCUT) {
                    setResult(RESULT_OK, manager.createShortcutResultIntent(info))
                    finish()
                } else {
                    manager.requestPinShortcut(info, null)
                }
            } else {
                // Before API 26 the shortcut is described in the legacy launcher install intent;
                // the icon bitmap is passed through thumbnail with 500_000 first.
                val shortcutIntent: Intent? = Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
                    putExtra(Intent.EXTRA_SHORTCUT_NAME, widgetInfo.name)
                    putExtra(Intent.EXTRA_SHORTCUT_ICON,
                            resources.getDrawable(appWidgetInfo.icon).getBitmap().thumbnail(500_000))
                    putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                }

                // The same split as above: return the intent to a requesting launcher, or
                // broadcast it and show a success toast.
                if (this@StartActivity.intent.action == Intent.ACTION_CREATE_SHORTCUT) {
                    setResult(RESULT_OK, shortcutIntent)
                    finish()
                } else {
                    sendBroadcast(shortcutIntent)

                    // toastの表示
                    Toast.makeText(this, this@StartActivity.resources.getString(R.string.make_shortcut_success),
                            Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any failure, such as the provider package not being found by
            // getResourcesForApplication, is logged to Crashlytics and reported with a long toast
            // instead of crashing.
            e.printStackTrace()
            Crashlytics.logException(e)

            Toast.makeText(this, resources.getString(R.string.make_shortcut_failed),
                    Toast.LENGTH_LONG).show()
        }
    }


}
