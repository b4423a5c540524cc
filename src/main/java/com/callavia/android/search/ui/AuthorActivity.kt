package com.callavia.android.search.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.callavia.android.search.model.Author

/** An author's page (its content is not defined yet); the author's id comes as the extra "author_id". */
class AuthorActivity : AppCompatActivity() {
    companion object {
        /**
         * context must be an activity: no FLAG_ACTIVITY_NEW_TASK is added to the intent.
         */
        fun launchNewInstance(context: Context, author: Author) {
            context.startActivity(Intent(context, AuthorActivity::class.java)
                .putExtra("author_id", author.id))
        }
    }
}
