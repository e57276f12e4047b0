/*
 * Shows one of two onboarding welcome pages, chosen by a position argument that newInstance stores
 * in the fragment's arguments. onCreate reads that argument, onCreateView uses it to pick the
 * layout, and onViewCreated uses it to decide whether the description gets highlighted. Both pages
 * send location-button clicks to the host activity, which onAttach casts to
 * OnWelComeClickListener. On page 0 the highlighted description also opens an explanatory dialog
 * when tapped.
 */
package com.altelor.nextradio.onboarding

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.altelor.nextradio.R
import com.altelor.nextradio.listeners.OnWelComeClickListener

/**
 * A simple [Fragment] subclass.
 * Use the [WelcomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WelcomeFragment : Fragment() {

    /**
     * Null until onCreate finds an arguments bundle; a null position selects the second layout and
     * skips highlighting.
     */
    private var position: Int? = null
    /**
     * Must be assigned in onAttach before the location button can be clicked.
     */
    private lateinit var mCallback: OnWelComeClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent, so any arguments bundle without it selects
            // the first page.
            position = it.getInt(ARG_POSITION)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val v1: View?
        v1 = if (position != null && position == 0) {
            // Position 0 gets the first layout; null or any other value gets the second. Both are
            // inflated through the activity's inflater, which is null while detached.
            activity?.layoutInflater?.inflate(R.layout.fragment_welcome_01, container, false)
        } else {
            activity?.layoutInflater?.inflate(R.layout.fragment_welcome_02, container, false)
        }

        v1?.tag = position
        return v1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs for both pages, so each layout needs an allowLocButton view, or the cast in
        // allowLocation fails.
        allowLocation()
        if (position != null && position!! == 0) {
            val textToHighlight = getString(R.string.that_is_your_antenna)
            setHighLightedText(textToHighlight)
        }
    }

    /**
     * Gives every occurrence of selectedText in the description a 1.05 relative size, an underline
     * and the blue_3 colour, then makes the description clickable. For example, with text "ab ab"
     * and selectedText "ab", matches are found at 0 and then 3, and the search from 4 returns -1
     * and stops.
     */
    private fun setHighLightedText(selectedText: String) {
        var indexOfSelectedText: Int

        val textViewDescription = view!!.findViewById<View>(R.id.description) as TextView
        val tvt = textViewDescription.text.toString()

        val ssb: SpannableString

        var startIndexOfNext = 0
        indexOfSelectedText = tvt.indexOf(selectedText, startIndexOfNext, false)

        val tv = view!!.findViewById<View>(R.id.description) as TextView
        // Initialize a new spannable string instance
        ssb = SpannableString(tv.text)

        // Each search resumes one character past the previous match start, so overlapping matches
        // count: "aaa" searched for "aa" matches at 0 and 1.
        while (startIndexOfNext < tvt.length) {
            indexOfSelectedText = tvt.indexOf(selectedText, startIndexOfNext, false)
            if (indexOfSelectedText == -1)
                break

            val pt =
                    RelativeSizeSpan(1.05f)
            ssb.setSpan(pt, indexOfSelectedText, indexOfSelectedText + selectedText.length, 0)


            // underline region
            val uSpan = UnderlineSpan()
            ssb.setSpan(uSpan, indexOfSelectedText, indexOfSelectedText + selectedText.length, 0)


            // text color region
            val context = context ?: return
            val color = ContextCompat.getColor(context, R.color.blue_3)
            ssb.setSpan(
                    ForegroundColorSpan(
                            color
                    ), indexOfSelectedText, indexOfSelectedText + selectedText.length, 0
            )
            // set the modified text to the TextView
            (view!!.findViewById<View>(R.id.description) as TextView).setText(
                    ssb, TextView.BufferType.SPANNABLE
            )
            // The TextView is re-set on every pass with the same SpannableString, so it shows the
            // spans added so far.
            startIndexOfNext = indexOfSelectedText + 1
        }
        val description = view!!.findViewById<View>(R.id.description) as TextView
        description.setOnClickListener { displayDialog() }
    }

    private fun displayDialog() {

        val builder = AlertDialog.Builder(context, R.style.AirplanWarningDialog)
        builder.setTitle(resources.getString(R.string.headphones_what))
        builder.setMessage(resources.getString(R.string.its_true_dialog_text))
        // The positive button only dismisses the dialog and has no other effect.
        builder.setPositiveButton(R.string.got_it) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun allowLocation() {
        val button = view!!.findViewById<View>(R.id.allowLocButton) as Button
        button.setOnClickListener { mCallback.onLocationSelected() }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Non-Activity contexts are skipped, which leaves mCallback unassigned.
        if (context is Activity) {
            val activity = context

            try {
                mCallback = activity as OnWelComeClickListener
            } catch (e: ClassCastException) {
                throw ClassCastException("${activity.toString()} must implement OnHeadlineSelectedListener")
            }
        }
    }
    companion object {
        private const val ARG_POSITION = "position"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment WelcomeFragment.
         */
        @JvmStatic
        fun newInstance(position: Int) =
                WelcomeFragment().apply {
                    // Keeping position in arguments means the framework restores it when it
                    // recreates the fragment.
                    arguments = Bundle().apply {
                        putInt(ARG_POSITION, position)
                    }
                }
    }
}
