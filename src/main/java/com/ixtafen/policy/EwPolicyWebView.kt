/*
 * Renders policy content in a WebView set up from XML attributes. The two constructors that take
 * attributes read colors, page type and account choice into a PolicyContentBuilder, and the built
 * HTML is loaded after a short delay; the context-only constructor loads nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.ads.PolicyContentBuilder

class EwPolicyWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs, defStyleAttr)
    }


    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // With no attributes nothing is loaded, the same as with the one-argument constructor.
        attrs ?: return
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.EwPolicyWebView, defStyle, 0
            )

        val foreColor = typedArray.getColor(
            R.styleable.EwPolicyWebView_foreColor,
            4013373
        )
        val bgColor = typedArray.getColor(
            R.styleable.EwPolicyWebView_bgColor,
            0xffffff
        )
        val pageType: Int = typedArray.getInt(
            R.styleable.EwPolicyWebView_ewContentType,
            1
        )
        val number = typedArray.getInt(
            R.styleable.EwPolicyWebView_policyAccount,
            0
        )
        val account = EwPolicySDK.PolicyAccount.values().find { number == it.No_ }
        val customPolicyAccount = typedArray.getString(
            R.styleable.EwPolicyWebView_customPolicyAccount
        )
        // An explicit isCNAccount wins; otherwise the value is true only when
        // customPolicyBriefAccount is absent.
        var isCNAccount = if (typedArray.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            typedArray.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !typedArray.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }

        val customEmail = typedArray.getString(R.styleable.EwPolicyWebView_customEmail)

        // Any pageType other than 1 becomes content type 2; for example, both 0 and 5 map to 2.
        val builder = EwPolicySDK.createContentBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setContentType(if (pageType == 1) 1 else 2)
        // A matching built-in account takes precedence; a custom account needs both a name and an
        // email, and without them no account is set.
        if (account != null) {
            builder.setAccount(account)
        } else if (!customPolicyAccount.isNullOrEmpty() && !customEmail.isNullOrEmpty()) {
            builder.setCustomAccount(customPolicyAccount, customEmail, isCNAccount)
        }

        // All attributes are read into locals first, so recycling the typed array before the
        // delayed load leaves them intact; build runs only when the 200 ms post fires.
        postDelayed({ loadContent(this, builder) }, 200L)
        typedArray.recycle()
    }

    companion object {
        private fun loadContent(webView: EwPolicyWebView, builder: PolicyContentBuilder) {
            // The base and history URLs are null, and the HTML string is passed as UTF-8
            // text/html.
            webView.loadDataWithBaseURL(null, builder.build(), "text/html", "UTF-8", null)
        }
    }
}
