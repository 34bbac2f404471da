/*
 * Builds the app's navigation graph and shares one AppViewModel across every destination. The flow
 * starts at GATE; each screen reports its outcome through callbacks, and the host navigates,
 * usually popping the screen it came from so Back cannot return to it. A LaunchedEffect watches
 * the access state and the current route. While the user is in HOME, GENERATING or RESULT, it
 * sends them to sign-in, the gate or the blocked screen when the access state calls for it.
 */
package com.talletia.jewellerytryon.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

@Composable
fun AppNavHost(model: AppViewModel = viewModel()) {
    val navController = rememberNavController()
    // Collecting the flow as state makes a change in access recompose this host and restart the
    // effect keyed on it.
    val accessState by model.accessState.collectAsState()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Used as an effect key so the access check also reruns after every route change, not only
    // when the access state changes.
    val currentRoute = backStackEntry?.destination?.route

    // Leave the main flow when access is no longer granted.
    LaunchedEffect(accessState, currentRoute) {
        val route = backStackEntry?.destination?.route
        if (route in listOf(Routes.HOME, Routes.GENERATING, Routes.RESULT)) {
            // Any other access state leaves the user on the current screen.
            val target = when (accessState) {
                is AccessUiState.SignIn -> Routes.SIGN_IN
                is AccessUiState.Checking -> Routes.GATE
                is AccessUiState.Blocked -> Routes.BLOCKED
                else -> null
            }
            if (target != null) {
                navController.navigate(target) {
                    // Popping up to the graph id inclusively clears the whole back stack, so Back
                    // cannot return to the main flow. launchSingleTop stops a second copy of the
                    // target if it is already on top.
                    popUpTo(navController.graph.id) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }

    NavHost(navController = navController, startDestination = Routes.GATE) {
        composable(Routes.GATE) {
            GateScreen(
                viewModel = model,
                onSignInNeeded = {
                    navController.navigate(Routes.SIGN_IN) {
                        // The inclusive pop removes GATE, so Back from the next screen leaves the
                        // app instead of rechecking access.
                        popUpTo(Routes.GATE) { inclusive = true }
                    }
                },
                onGranted = {
                    navController.navigate(Routes.HOME) {
                        popUpTo(Routes.GATE) { inclusive = true }
                    }
                },
                onBlocked = {
                    navController.navigate(Routes.BLOCKED) {
                        popUpTo(Routes.GATE) { inclusive = true }
                    }
                },
            )
        }
        composable(Routes.SIGN_IN) {
            LoginScreen(
                viewModel = model,
                onGoToSignUp = { navController.navigate(Routes.SIGN_UP) },
                onGranted = {
                    navController.navigate(Routes.HOME) {
                        popUpTo(Routes.SIGN_IN) { inclusive = true }
                    }
                },
                onBlocked = {
                    navController.navigate(Routes.BLOCKED) {
                        popUpTo(Routes.SIGN_IN) { inclusive = true }
                    }
                },
            )
        }
        composable(Routes.SIGN_UP) {
            SignUpScreen(
                viewModel = model,
                onGoToSignIn = { navController.popBackStack() },
                onSignedUp = {
                    model.acknowledgeSignUp()
                    navController.navigate(Routes.SIGN_IN) {
                        // Popping to SIGN_IN inclusively drops both the old SIGN_IN and SIGN_UP
                        // entries, leaving a single fresh SIGN_IN.
                        popUpTo(Routes.SIGN_IN) { inclusive = true }
                    }
                },
            )
        }
        composable(Routes.BLOCKED) {
            BlockedScreen(
                viewModel = model,
                onGranted = {
                    navController.navigate(Routes.HOME) {
                        popUpTo(Routes.BLOCKED) { inclusive = true }
                    }
                },
                onSignedOut = {
                    navController.navigate(Routes.SIGN_IN) {
                        popUpTo(Routes.BLOCKED) { inclusive = true }
                    }
                },
            )
        }
        composable(Routes.HOME) {
            // The pending generation starts before navigation. launchSingleTop keeps repeated taps
            // from stacking GENERATING entries.
            HomeScreen(
                model = model,
                onTryOn = {
                    model.runPendingGeneration()
                    navController.navigate(Routes.GENERATING) { launchSingleTop = true }
                },
            )
        }
        composable(Routes.GENERATING) {
            // onDone pops to HOME but keeps it, giving a stack of HOME then RESULT, so Back from
            // the result skips GENERATING. onBlocked resets the generation and replaces HOME with
            // a new entry.
            GeneratingScreen(
                viewModel = model,
                onDone = { navController.navigate(Routes.RESULT) { popUpTo(Routes.HOME) } },
                onBlocked = { model.resetGeneration(); navController.navigate(Routes.HOME) { popUpTo(Routes.HOME) { inclusive = true } } },
            )
        }
        composable(Routes.RESULT) {
            // onStartOver calls reset before going home, while onBlockedRetry returns home without
            // calling it.
            ResultScreen(
                model = model,
                onStartOver = { model.reset(); navController.navigate(Routes.HOME) { popUpTo(Routes.HOME) { inclusive = true } } },
                onBlockedRetry = { navController.navigate(Routes.HOME) { popUpTo(Routes.HOME) { inclusive = true } } },
            )
        }
    }
}
