/*
 * Shows the fixed fragment_demo layout and keeps no state, because onCreate reads nothing from its
 * arguments and newInstance attaches an empty Bundle, so param1 and param2 never reach the
 * fragment.
 */
package com.mellevo.wonderpublish.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mellevo.wonderpublish.R

class EmptyFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_demo, container, false)
    }

    companion object {

        fun newInstance(param1: String, param2: String) =
            EmptyFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    override fun onResume() {
        super.onResume()

    }
}
