/*
 * Collects a platform address, a user name and a password, runs the authorization use case in the
 * composition's coroutine scope, and shows any error text it returns under the fields. Success is
 * not handled here: the activity switches to the tabs once the home view model reports a login. A
 * link opens the FAQ in a modal bottom sheet. The sheet is composed only while showFaq is true,
 * and it hands FaqContent the FAQ view model, link opening and a close-for-scan callback.
 */
package de.vallador.app.ui.login

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.utils.Constants
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.AuthorizationUsecase
import kotlinx.coroutines.launch

/** Signs in to a platform by its address; the FAQ sheet answers questions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen() {
    // Remembered so that one use case instance serves every click for as long as this screen is
    // composed, instead of a fresh factory lookup on each recomposition.
    val authorization = remember { getKoinInstance<AuthorizationUsecase>() }
    // The FAQ view model lives in the activity's store, so the sections' expand state survives
    // closing and reopening the sheet.
    val faqViewModel = rememberViewModel { getKoinInstance<FaqViewModel>() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var platform by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Null hides the error text. Each attempt overwrites the value, so an attempt that returns
    // null clears an earlier message.
    var error by remember { mutableStateOf<String?>(null) }
    var showFaq by remember { mutableStateOf(false) }

    Column(Modifier.padding(32.dp)) {
        OutlinedTextField(platform, { platform = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.login_platform)) })
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.login_username)) })
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.login_password)) },
            visualTransformation = PasswordVisualTransformation(),
        )
        error?.let { Text(it, Modifier.padding(top = 8.dp), color = AppTheme.colors.primary) }
        Button(
            onClick = {
                scope.launch {
                    // A blank field sends no platform. Otherwise the raw text becomes the name and
                    // the trimmed text the url, so " abc " keeps its spaces in the name only.
                    val platformData = platform.takeIf { it.isNotBlank() }?.let { PlatformData(name = it, url = it.trim()) }
                    // A null result means no error. Otherwise the legacy message is preferred over
                    // the error field. The launch is cancelled if the screen leaves composition
                    // before the call returns.
                    error = authorization(username, password, platformData)?.let { it.legacy?.message ?: it.error }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(Constants.BUTTON_HEIGHT),
        ) { Text(stringResource(R.string.login_button)) }
        Text(
            stringResource(R.string.faq_link),
            Modifier.padding(top = 16.dp).clickable { showFaq = true },
            color = AppTheme.colors.primary,
        )
    }

    if (showFaq) {
        // skipPartiallyExpanded makes the sheet open fully, so isVisible tells FaqContent whether
        // the sheet is showing.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { showFaq = false }, sheetState = sheetState) {
            FaqContent(
                faqViewModel = faqViewModel,
                bottomSheetIsExpanded = sheetState.isVisible,
                openUri = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) },
                onScanInvoked = { showFaq = false },
            )
        }
    }
}
