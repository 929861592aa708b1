/*
 * Wraps a MaterialAlertDialogBuilder styled with AlertDialogMaterialTheme. Every constructor
 * creates the builder and sets the title. Only the resource-based ones also set a message. Buttons
 * and choice items must be added before show(), which builds and displays the dialog.
 */
package com.garvarex.saul.mundomanga4.lib

import android.content.Context
import android.content.DialogInterface
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garvarex.saul.mundomanga4.R

class MyAlertDialog {
    private lateinit var alert:MaterialAlertDialogBuilder

    /**
     * The context is force-unwrapped, so a null context throws here, and this form sets no
     * message.
     */
    constructor(context: Context?, title:String?){
        alert = MaterialAlertDialogBuilder(context!!, R.style.AlertDialogMaterialTheme)
        alert.setTitle(title)
    }

    /**
     * Resolves both string resources first, then delegates to the private constructor.
     */
    constructor(context: Context, title: Int, msg: Int) : this(context, context.getString(title), context.getString(msg))
    constructor(context: Context, title: Int, msg: String) : this(context, context.getString(title), msg)

    private constructor(context: Context, title: String, msg: String){
        alert = MaterialAlertDialogBuilder(context, R.style.AlertDialogMaterialTheme)
        alert.setTitle(title)
        alert.setMessage(msg)
    }

    fun setPosBtn(posText:Int, listener: DialogInterface.OnClickListener?){
        alert.setPositiveButton(posText, listener)
    }

    fun setPosBtn(posText:String, listener: DialogInterface.OnClickListener?){
        alert.setPositiveButton(posText, listener)
    }

    fun setNegBtn(negText:Int, listener: DialogInterface.OnClickListener?){
        alert.setNegativeButton(negText, listener)
    }

    fun setSingleChoiceItems(items:Int, checkedItem:Int, listener: DialogInterface.OnClickListener?){
        alert.setSingleChoiceItems(items, checkedItem, listener)
    }

    fun show(){
        alert.show()
    }
}
