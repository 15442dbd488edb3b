package it.bradatix.buddyfit.models

/**
 * Screens reported to analytics. The constant name is the reported screen name.
 */
enum class ScreenView {
    splashScreen,
    signin,
    signupName,
    signupEmail,
    signupPassword,
    signupGender,
    signupDateOfBirth,
    forgotPassword,
    editProfile,
    editName,
    editGender,
    editDateOfBirth,
    about,
    classDetails
}
