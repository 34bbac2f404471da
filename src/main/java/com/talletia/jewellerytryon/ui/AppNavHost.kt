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
    val accessState by model.accessState.collectAsState()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    // Leave the main flow when access is no longer granted.
    LaunchedEffect(accessState, currentRoute) {
        // The route is read inside the effect, which is keyed on both the access state and the
        // route, so it also runs after a navigation lands on a main-flow screen whose access was
        // already lost.
        val route = backStackEntry?.destination?.route
        // Gate, sign-in, sign-up and blocked screens are left out because they navigate through
        // their own callbacks.
        if (route in listOf("home", "generating", "result")) {
            val target = when (accessState) {
                is AccessUiState.SignIn -> "sign_in"
                is AccessUiState.Checking -> "gate"
                is AccessUiState.Blocked -> "blocked"
                else -> null
            }
            if (target != null) {
                navController.navigate(target) {
                    // Popping the whole graph inclusively empties the back stack, so Back cannot
                    // return to a main-flow screen.
                    popUpTo(navController.graph.id) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }

    NavHost(navController = navController, startDestination = "gate") {
        composable("gate") {
            GateScreen(
                viewModel = model,
                onSignInNeeded = {
                    navController.navigate("sign_in") {
                        // Each exit pops the gate, so Back never returns to the start check.
                        popUpTo("gate") { inclusive = true }
                    }
                },
                onGranted = {
                    navController.navigate("home") {
                        popUpTo("gate") { inclusive = true }
                    }
                },
                onBlocked = {
                    navController.navigate("blocked") {
                        popUpTo("gate") { inclusive = true }
                    }
                },
            )
        }
        composable("sign_in") {
            LoginScreen(
                viewModel = model,
                onGoToSignUp = { navController.navigate("sign_up") },
                onGranted = {
                    navController.navigate("home") {
                        popUpTo("sign_in") { inclusive = true }
                    }
                },
                onBlocked = {
                    navController.navigate("blocked") {
                        popUpTo("sign_in") { inclusive = true }
                    }
                },
            )
        }
        composable("sign_up") {
            SignUpScreen(
                viewModel = model,
                onGoToSignIn = { navController.popBackStack() },
                onSignedUp = {
                    model.acknowledgeSignUp()
                    navController.navigate("sign_in") {
                        // Sign-up sits above sign-in, so popping sign-in inclusively removes both
                        // and leaves a single fresh sign-in.
                        popUpTo("sign_in") { inclusive = true }
                    }
                },
            )
        }
        composable("blocked") {
            BlockedScreen(
                viewModel = model,
                onGranted = {
                    navController.navigate("home") {
                        popUpTo("blocked") { inclusive = true }
                    }
                },
                onSignedOut = {
                    navController.navigate("sign_in") {
                        popUpTo("blocked") { inclusive = true }
                    }
                },
            )
        }
        composable("home") {
            HomeScreen(
                model = model,
                onTryOn = {
                    model.runPendingGeneration()
                    navController.navigate("generating") { launchSingleTop = true }
                },
            )
        }
        composable("generating") {
            GeneratingScreen(
                viewModel = model,
                onDone = { navController.navigate("result") { popUpTo("home") } },
                onBlocked = { model.resetGeneration(); navController.navigate("home") { popUpTo("home") { inclusive = true } } },
            )
        }
        composable("result") {
            ResultScreen(
                model = model,
                onStartOver = { model.reset(); navController.navigate("home") { popUpTo("home") { inclusive = true } } },
                onBlockedRetry = { navController.navigate("home") { popUpTo("home") { inclusive = true } } },
            )
        }
    }
}
