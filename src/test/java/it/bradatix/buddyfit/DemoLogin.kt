package it.bradatix.buddyfit

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.LoginRequest

/** Logs the demo account (stubs/backend/seed.json) in as the log-in screen does: token and user stored. */
fun Repository.logInDemo() = auth.loginProcedure(
    apis.auth.login(LoginRequest("demo@buddyfit.it", "buddyfit1", null, null)).blockingFirst().data
)
