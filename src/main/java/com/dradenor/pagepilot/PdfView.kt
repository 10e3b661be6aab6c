/*
 * Shows a PDF from a Uri as a pager of page bitmaps, with a top bar that can be hidden, a search
 * field, a share bar and two dialogs. At first composition, a launched effect on the IO dispatcher
 * reads the last visited page and then calls the view model's initialize, sending password errors
 * to a dialog and other errors to OnError. The pager and its chrome are composed only while
 * viewModel.mReady reads true. Each page asks openPage for a bitmap, passing the current search
 * text. The pager's page is saved back when the pager leaves composition, and the scroll direction
 * is kept in SettingsManager.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dradenor.pagepilot.components.BottomBarShare
import com.dradenor.pagepilot.components.PageCounter
import com.dradenor.pagepilot.components.PasswordDialog
import com.dradenor.pagepilot.components.PdfDetailsDialog
import com.dradenor.pagepilot.data.DatabaseUtil
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedRepository
import com.dradenor.pagepilot.utils.SettingsManager
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModelFactory
import com.dradenor.pagepilot.zoom.rememberZoomState
import com.dradenor.pagepilot.zoom.zoomable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Composable entry point for viewing one document. password is only the first attempt; later
 * attempts come from the password dialog. OnError receives the error's message, or an empty string
 * when the message is null.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PdfView(
    fileUri: Uri,
    password: String? = null,
    topBarColor : Color = Color.White,
    iconsColor : Color = Color.Black,
    counterBackgroundColor : Color = Color.Gray,
    pageBackgroundColor : Color = Color.White,
    OnError : (String) -> Unit = {}
) {
    val context = LocalContext.current
    // Wrapped in remember so getInstance runs only once while this composable stays in
    // composition, not on every recomposition.
    val settingsManager = remember{ SettingsManager.getInstance(context) }
    var showpassdialog by remember{ mutableStateOf(false) }
    var showdetailsdialog by remember{ mutableStateOf(false) }
    // Holds the metadata text for the details dialog. The Details menu item fills it just before
    // the dialog is shown.
    val pdfMeta = remember{ mutableStateOf("") }
    // The dao, repository and factory are built again on each recomposition. viewModel(factory)
    // returns the instance already held by the current owner, so the factory is only used the
    // first time.
    val dao = DatabaseUtil.getDatabaseInstance(context).pdfVisitedDao
    val repo = PdfVisitedRepository(dao)
    val vmfactory = PdfViewerViewModelFactory(repo)
    val viewModel : PdfViewerViewModel = viewModel(factory = vmfactory)
    val bottombarshareVisibility = remember{ mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // A single zoom state is shared by the page images in both pager layouts.
    val zoomablestate = rememberZoomState()

    var showTopBar by remember { mutableStateOf(true) }
    // Starting layout comes from the stored setting. When nothing has been stored it defaults to
    // true, which means horizontal.
    var isHorizontal by remember { mutableStateOf(
        settingsManager.getBoolean(SettingsManager.IS_HORIZONTAL,true)
    ) }
    // Used as the pager's initialPage. rememberPagerState reads it only when the pager state is
    // first created, so later writes from page effects do not move the pager.
    var currentPageIndex by remember { mutableStateOf(0) }
    var search by remember { mutableStateOf("") }
    var showSearchBar by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition. Inside the launched coroutine,
    // getLastVisitedPage is called before initialize, so the saved index is already set when
    // initialize starts.
    LaunchedEffect(Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            currentPageIndex = viewModel.getLastVisitedPage(fileUri)
            viewModel.initialize(context = context, uri = fileUri, password = password, result = { error ->
                if (error is SecurityException) {
                    showpassdialog = true
                } else if (error != null) {
                    OnError(error.message ?: "")
                }
            })
        }
    }

    if(viewModel.mReady){
        // pageCount is a lambda, so the pager reads mPageCount whenever it needs the count instead
        // of copying it once.
        val pagerState = rememberPagerState(
            initialPage = currentPageIndex,
            pageCount = { viewModel.mPageCount }
        )
        // Keyed on Unit, so the save happens only when this block leaves composition. It stores
        // pagerState.currentPage, the page the pager is on, not currentPageIndex.
        DisposableEffect(Unit) {
            onDispose {
                viewModel.saveVisitedPage(fileUri, pagerState.currentPage)
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                AnimatedVisibility(showTopBar) {
                    Box(
                        modifier = Modifier
                            .background(color = topBarColor)
                            .fillMaxWidth()
                            .height(56.dp)
                    ) {
                        Row(
                            modifier = Modifier.align(Alignment.CenterStart)
                        ) {
                            IconButton(
                                onClick = {
                                    if (context is ComponentActivity) {
                                        // The back action finishes the host only when the context
                                        // is a ComponentActivity; any other context makes the
                                        // button do nothing.
                                        context.finish()
                                    }
                                }
                            ){
                                Icon(
                                    imageVector = Icons.Default.ArrowBack,
                                    contentDescription = null,
                                    tint = iconsColor
                                )
                            }
                        }
                        // The pager index starts at zero while the counter shows one-based
                        // numbers; for example, index 0 is displayed as page 1.
                        PageCounter(
                            Modifier.align(Alignment.Center),
                            currentPage = pagerState.currentPage + 1,
                            totalPage = viewModel.mPageCount,
                            backgroundColor = counterBackgroundColor
                        )
                        Row(
                            modifier = Modifier.align(Alignment.CenterEnd)
                        ){
                            // Flips the same flag that BottomBarShare's close callback flips, so
                            // either control can open or close the share bar.
                            IconButton(
                                onClick = {
                                    bottombarshareVisibility.value = !bottombarshareVisibility.value
                                }
                            ){
                                Icon(
                                    imageVector = Icons.Default.Share,
                                    contentDescription = null,
                                    tint = iconsColor
                                )
                            }
                            IconButton(
                                onClick = {
                                    showSearchBar = !showSearchBar
                                }
                            ){
                                Icon(
                                    imageVector = Icons.Default.Search,
                                    contentDescription = null,
                                    tint = iconsColor
                                )
                            }
                            var showmenu by remember{ mutableStateOf(false) }
                            IconButton(
                                onClick = {
                                    showmenu = !showmenu
                                }
                            ){
                                Icon(
                                    imageVector = Icons.Default.MoreVert,
                                    contentDescription = null,
                                    tint = iconsColor
                                )
                            }
                            DropdownMenu(
                                expanded = showmenu,
                                onDismissRequest = {
                                    showmenu = false
                                }
                            ) {
                                // The label names the layout the user will switch to, not the
                                // current one. Clicking flips isHorizontal and saves the new
                                // value. Both layouts use the same pagerState, so the current page
                                // stays the same.
                                DropdownMenuItem(
                                    text = { Text(if (isHorizontal) "Vertical" else "Horizontal") },
                                    onClick = {
                                        showmenu = false
                                        isHorizontal = !isHorizontal
                                        settingsManager.putBoolean(SettingsManager.IS_HORIZONTAL, isHorizontal)
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("Details") },
                                    onClick = {
                                        showmenu = false
                                        coroutineScope.launch {
                                            // getPdfMeta is awaited before the flag is set, so the
                                            // dialog opens already holding the newly fetched text.
                                            pdfMeta.value = viewModel.getPdfMeta()
                                            showdetailsdialog = true
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
                AnimatedVisibility(showSearchBar) {
                    Box(
                        modifier = Modifier
                            .background(color = topBarColor)
                            .fillMaxWidth()
                            .height(56.dp)
                    ) {
                        // Each edit changes search, which is a key of every page's LaunchedEffect.
                        // This cancels those effects and asks openPage again for every composed
                        // page with the new term.
                        TextField(
                            value = search,
                            onValueChange = {
                                search = it
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp)),
                            trailingIcon = {
                                if (search.isNotEmpty()) {
                                    // Clearing sets search to an empty string, which also triggers
                                    // a new page load for each composed page.
                                    IconButton(onClick = { search = "" }) {
                                        Icon(
                                            imageVector = Icons.Default.Close,
                                            contentDescription = null,
                                            tint = iconsColor
                                        )
                                    }
                                }
                            },
                            colors = TextFieldDefaults.textFieldColors(
                                containerColor = Color.White
                            ),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                            singleLine = true
                        )
                    }
                }
                // Tapping the page area shows or hides the top bar. With indication set to null,
                // no ripple is drawn.
                Box(
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { showTopBar = !showTopBar },
                ) {
                    if (isHorizontal) {
                        // Each page keeps its own bitmap, which stays null until openPage returns.
                        // Until then nothing is drawn for that page.
                        HorizontalPager(state = pagerState) { index ->
                            var bitmap by remember { mutableStateOf<Bitmap?>(null) }
                            // Keyed on both index and search, so changing either one cancels the
                            // previous request and starts a new one.
                            LaunchedEffect(index, search) {
                                // Loading the bitmap runs in a child coroutine, so
                                // currentPageIndex is set right away to this page's index without
                                // waiting for the render to finish.
                                launch {
                                    bitmap = viewModel.openPage(index, search)
                                }
                                currentPageIndex = index
                            }
                            bitmap?.let {
                                Image(
                                    bitmap = it.asImageBitmap(),
                                    contentDescription = "GitHub icon",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .zoomable(
                                            zoomState = zoomablestate,
                                            onTap = {
                                                coroutineScope.launch {
                                                    // A single tap renders the page again with the
                                                    // current search term.
                                                    bitmap = viewModel.openPage(index, search)
                                                }
                                            },
                                            onDoubleTap = {
                                                coroutineScope.launch {
                                                    // A double tap renders the page without passing the
                                                    // search term.
                                                    bitmap = viewModel.openPage(index)
                                                }
                                            }
                                        )
                                        .background(pageBackgroundColor),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }
                    } else {
                        // The vertical branch copies the horizontal one line for line, so any
                        // change to page loading or tap handling has to be made in both.
                        VerticalPager(state = pagerState) { index ->
                            var bitmap by remember { mutableStateOf<Bitmap?>(null) }
                            LaunchedEffect(index, search) {
                                launch {
                                    bitmap = viewModel.openPage(index, search)
                                }
                                currentPageIndex = index
                            }
                            bitmap?.let {
                                Image(
                                    bitmap = it.asImageBitmap(),
                                    contentDescription = "GitHub icon",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .zoomable(
                                            zoomState = zoomablestate,
                                            onTap = {
                                                coroutineScope.launch {
                                                    bitmap = viewModel.openPage(index, search)
                                                }
                                            },
                                            onDoubleTap = {
                                                coroutineScope.launch {
                                                    bitmap = viewModel.openPage(index)
                                                }
                                            }
                                        )
                                        .background(pageBackgroundColor),
                                    contentScale = ContentScale.Fit,
                                )
                            }
                        }
                    }
                }
            }

            // Drawn above the Column at the bottom of the Box, so it covers the page instead of
            // shrinking the pager. The page share reads pagerState.currentPage at the moment of
            // the click and runs on the IO dispatcher.
            BottomBarShare(
                modifier = Modifier.align(Alignment.BottomCenter),
                expanded = bottombarshareVisibility.value,
                fileuri = fileUri,
                onCloseClicked = { bottombarshareVisibility.value = !bottombarshareVisibility.value },
                onShareFileClicked = {
                    viewModel.sharePdfFile(context, it)
                },
                onShareBitmapClicked = {
                    coroutineScope.launch(Dispatchers.IO) {
                        viewModel.sharePage(context, pagerState.currentPage)
                    }
                }
            )
        }
    }
    // Confirming hides the dialog and calls initialize again with the entered password. Another
    // SecurityException sets the flag again, so a wrong password brings the dialog back.
    // Dismissing only hides the dialog and does not call initialize.
    if(showpassdialog){
        PasswordDialog(
            dialogTitle = "Alert",
            dialogText = "Password required",
            OnDismissRequest = {
                showpassdialog = false
            },
            OnConfirmation = {
                showpassdialog = false
                viewModel.initialize(context = context, uri =fileUri, password = it, result = { error ->
                    if (error is SecurityException) {
                        showpassdialog = true
                    } else if (error != null) {
                        OnError(error.message ?: "")
                    }
                } )
            }
        )
    }
    // Shows the metadata fetched by the Details menu item. The close callback clears the flag.
    if(showdetailsdialog){
        PdfDetailsDialog("Details",pdfMeta.value){
            showdetailsdialog = false
        }
    }
}
