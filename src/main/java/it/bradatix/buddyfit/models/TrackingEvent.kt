/*
 * Defines analytics events as label, code, category, action and optional revenue, with ready-made
 * instances and builder functions grouped by screen or feature in objects nested inside the
 * companion. Fixed interactions are single shared instances created when their group object is
 * first accessed. Interactions that depend on runtime data are built by functions that return a
 * new instance on each call, putting the runtime value into the category, the action or a label
 * suffix. Only some groups fill in a code, and revenue is set only by the live purchase builders.
 * Fields left unset stay null, so whatever consumes these events must accept null in any of the
 * five fields.
 */
package it.bradatix.buddyfit.models

/**
 * Every field is a nullable var defaulting to null, and positional arguments follow the order
 * label, code, category, action, revenue. Because the fields are mutable, changing a field on one
 * of the shared vals below changes it for every later caller that uses that val.
 */
class TrackingEvent(var label: String? = null, var code: String? = null, var category: String? = null, var action: String? = null, var revenue: Double? = null) {

    /**
     * The companion holds no state of its own and only scopes the group objects, so callers reach
     * events through it without creating a TrackingEvent.
     */
    companion object {

        /**
         * These events and the Registration ones are the only groups where every event carries a
         * code; the category matches the object name and the action separates buttons from
         * conversions.
         */
        object Splash {
            val splash_reg_btn = TrackingEvent(label = "splash_reg_btn", code = "tw2vw2", category = "Splash", action = "btn")
            val splash_login_btn = TrackingEvent(label = "splash_login_btn", code = "6bjl6i", category = "Splash", action = "btn")
            val splash_reg_btn_google = TrackingEvent(label = "splash_reg_btn_google", code = "327qs6", category = "Splash", action = "btn")
            val splash_reg_btn_email = TrackingEvent(label = "splash_reg_btn_email", code = "s4dm98", category = "Splash", action = "btn")
            val splash_log_btn_google = TrackingEvent(label = "splash_log_btn_google", code = "3mvagw", category = "Splash", action = "btn")
            val splash_log_btn_email = TrackingEvent(label = "splash_log_btn_email", code = "ls7zm4", category = "Splash", action = "btn")
            /**
             * This is the only Splash event whose action is conversion rather than btn, so a
             * consumer can tell a completed login apart from button taps.
             */
            val splash_log_success = TrackingEvent(label = "splash_log_success", code = "mv0ipn", category = "Splash", action = "conversion")
        }

        object Registration {
            val reg_name_btn = TrackingEvent(label = "reg_name_btn", code = "5z11dx", category = "Registration", action = "btn")
            val reg_email_btn = TrackingEvent(label = "reg_email_btn", code = "m584w4", category = "Registration", action = "btn")
            val reg_password_btn = TrackingEvent(label = "reg_password_btn", code = "u9nfw8", category = "Registration", action = "btn")
            val reg_gender_btn = TrackingEvent(label = "reg_gender_btn", code = "ajcq8c", category = "Registration", action = "btn")
            val reg_birthday_btn = TrackingEvent(label = "reg_birthday_btn", code = "bz67ud", category = "Registration", action = "btn")
            /**
             * Like splash_log_success, this uses the conversion action and marks the end of the
             * flow rather than a single step.
             */
            val reg_success = TrackingEvent(label = "reg_success", code = "pn3xxz", category = "Registration", action = "conversion")
        }

        object Welcome {
            /**
             * The Welcome events have no code, so their code field stays null.
             */
            val next_1 = TrackingEvent(label = "next_1", category = "welcome", action = "btn")
            val end = TrackingEvent(label = "end", category = "welcome", action = "btn")

        }

        object Home {
            /**
             * All navbar events share category app_navbar and action click, so only the label
             * tells which tab was chosen.
             */
            val forYou = TrackingEvent(label = "forYou", category = "app_navbar", action = "click")
            val explore = TrackingEvent(label = "explore", category = "app_navbar", action = "click")
            val programs = TrackingEvent(label = "programs", category = "app_navbar", action = "click")
            val workouts = TrackingEvent(label = "workouts", category = "app_navbar", action = "click")
            val meditation = TrackingEvent(label = "meditation", category = "app_navbar", action = "click")
            val profile = TrackingEvent(label = "profile", category = "app_navbar", action = "click")
        }

        object ForYou {
            val forYouSelectDay = TrackingEvent(label = "today_selected_day", category = "app_today", action = "click")
            val forYouSchedule = TrackingEvent(label = "today_schedule", category = "app_today", action = "click")
            val forYouResearch = TrackingEvent(label = "today_research", category = "app_today", action = "click")

            /**
             * The category comes straight from the caller and passes through unchanged even when
             * null, leaving that event with no category; the label stays fixed at today_section.
             */
            fun forYouSection(section: String?): TrackingEvent {
                return TrackingEvent(label = "today_section", category = section, action = "click")
            }
        }

        object Explore {
            val exploreResearch = TrackingEvent(label = "explore_research", category = "app_research", action = "click")
        }

        object Onboarding {
            /**
             * The program or class id goes into the action rather than the label, so all
             * onboarding picks share one label; a null id gives a null action.
             */
            fun onboardingProgram(idProgram: String?): TrackingEvent {
                return TrackingEvent(label = "onboarding_program", category = "app_workouts", action = idProgram)
            }

            fun onboardingClass(idClass: String?): TrackingEvent {
                return TrackingEvent(label = "onboarding_class", category = "app_workouts", action = idClass)
            }
        }

        object Replay {
            val replay_popup_continue = TrackingEvent(label = "replay_popup_continue", category = "replay_player", action = "click")
        }

        object Programs {
            val programs_explore = TrackingEvent(label = "programs_explore", category = "app_programs", action = "click")
            val program_actionsheet = TrackingEvent(label = "program_actionsheet", category = "app_program", action = "click")
            val program_actionsheet_cancel = TrackingEvent(label = "program_actionsheet_cancel", category = "app_program", action = "click")
            val program_actionsheet_abadons = TrackingEvent(label = "program_actionsheet_abadons", category = "app_program", action = "click")

            /**
             * The elvis operator turns a null id into an empty string, so events from this
             * function and the next always have a non-null action, unlike most other id-based
             * builders here.
             */
            fun programClass(idClass: String?): TrackingEvent {
                return TrackingEvent(label = "program_class", category = "app_program", action = idClass ?: "")
            }

            fun programClassMainBtn(idClass: String?): TrackingEvent {
                return TrackingEvent(label = "program_class_main_btn", category = "app_program", action = idClass ?: "")
            }
        }

        object Workouts {
            val fitnessResearch = TrackingEvent(label = "fitness_research", category = "app_research", action = "click")
            val workouts_research_searchbar = TrackingEvent(label = "workouts_research_searchbar", category = "app_workouts", action = "click")

            /**
             * The four research builders keep the label fixed and put the chosen filter value in
             * the action, so, for example, workoutsResearchLevel("beginner") gives label
             * workouts_research_level with action beginner.
             */
            fun workoutsResearchLevel(level: String): TrackingEvent {
                return TrackingEvent(label = "workouts_research_level", category = "app_workouts", action = level)
            }

            fun workoutsResearchCategory(category: String): TrackingEvent {
                return TrackingEvent(label = "workouts_research_category", category = "app_workouts", action = category)
            }

            fun workoutsResearchEquipment(equipment: String): TrackingEvent {
                return TrackingEvent(label = "workouts_research_equipment", category = "app_workouts", action = equipment)
            }

            fun workoutsResearchSuggestion(suggestion: String): TrackingEvent {
                return TrackingEvent(label = "workouts_research_suggestion", category = "app_workouts", action = suggestion)
            }
        }

        object Meditation {
            val meditation_feeling = TrackingEvent(label = "meditation_feeling", category = "app_meditation", action = "click")
            val meditation_statement = TrackingEvent(label = "meditation_statement", category = "app_meditation", action = "click")

            fun meditationCategory(idCategory: String?): TrackingEvent {
                return TrackingEvent(label = "meditation_category", category = "app_meditation", action = idCategory)
            }

            /**
             * Unlike the other meditation builders, the category is not fixed: it is the caller's
             * from value, so the same guide event is grouped under whatever screen the caller
             * passes.
             */
            fun meditationGuide(from: String, idGuide: String?): TrackingEvent {
                return TrackingEvent(label = "meditation_guide", category = from, action = idGuide)
            }

            fun meditationDurationFilter(duration: String?): TrackingEvent {
                return TrackingEvent(label = "meditation_duration_filter", category = "app_meditation", action = duration)
            }
        }

        object Running {
            val runningStart = TrackingEvent(label = "running_start", category = "running", action = "click")

            /**
             * The running builders keep category running and put the caller's value in the action;
             * a null value gives a null action.
             */
            fun runningDuration(duration: String?): TrackingEvent {
                return TrackingEvent(label = "running_duration", category = "running", action = duration)
            }

            fun runningDistance(distance: String?): TrackingEvent {
                return TrackingEvent(label = "running_distance", category = "running", action = distance)
            }

            fun runningShare(channel: String?): TrackingEvent {
                return TrackingEvent(label = "running_share", category = "running", action = channel)
            }

            fun runningShareCard(view: String?): TrackingEvent {
                return TrackingEvent(label = "running_share_card", category = "running", action = view)
            }
        }

        object Filter {
            val filter_live_classes_trainers = TrackingEvent(label = "filter_live_classes_trainers", category = "app_filter_live", action = "click")
            val filter_live_classes_equipment = TrackingEvent(label = "filter_live_classes_equipment", category = "app_filter_live", action = "click")

            /**
             * The value is added to the end of the label rather than put in the action, so each
             * distinct value gives a separate label; filterDifficulty("easy") gives
             * filter_live_difficulty_easy, and an empty string leaves the label ending in an
             * underscore.
             */
            fun filterDifficulty(diff: String): TrackingEvent {
                return TrackingEvent(label = "filter_live_difficulty_$diff", category = "app_filter_live", action = "click")
            }

            fun filterClasses(className: String): TrackingEvent {
                return TrackingEvent(label = "filter_live_classes_$className", category = "app_filter_live", action = "click")
            }

            /**
             * The hour builder uses the filter_live_classes_ prefix with hour_ added, so
             * filterHour("18") gives filter_live_classes_hour_18.
             */
            fun filterHour(time: String): TrackingEvent {
                return TrackingEvent(label = "filter_live_classes_hour_$time", category = "app_filter_live", action = "click")
            }

            fun filterDuration(duration: String): TrackingEvent {
                return TrackingEvent(label = "filter_live_classes_duration_$duration", category = "app_filter_live", action = "click")
            }
        }

        object Reminder {
            /**
             * The time goes into the category and the class id into the action, the same layout
             * that Live.classBooked uses, so these events can be grouped by time.
             */
            fun setReminder(classId: String, time: String): TrackingEvent {
                return TrackingEvent(label = "set_reminder", category = time, action = classId)
            }

            fun deleteReminder(classId: String, time: String): TrackingEvent {
                return TrackingEvent(label = "delete_reminder", category = time, action = classId)
            }
        }

        object Profile {
            val profile_calendar_activity = TrackingEvent(label = "profile_calendar_activity", category = "app_profile", action = "view")
            val profile_classes_completed = TrackingEvent(label = "profile_classes_completed", category = "app_profile", action = "view")

            val profile_settings_invite_friend = TrackingEvent(label = "profile_settings_invite_friend", category = "app_profile", action = "click")
            val profile_sub_cancel_next = TrackingEvent(label = "profile_sub_cancel_next", category = "app_profile", action = "click")
            val profile_notifications = TrackingEvent(label = "profile_notifications", category = "app_profile", action = "click")

            val profileBadgesSeeAll = TrackingEvent(label = "badges_see_all", category = "app_profile", action = "click")

            /**
             * The status is added to the label, so profileNotification("on") gives
             * profile_notifications_on and stays distinct from the fixed profile_notifications
             * event above.
             */
            fun profileNotification(status: String): TrackingEvent {
                return TrackingEvent(label = "profile_notifications_$status", category = "app_profile", action = "click")
            }

            fun profileBadgeShare(channel: String): TrackingEvent {
                return TrackingEvent(label = "badge_share", category = "app_profile", action = channel)
            }
        }

        object TrainersProfile {
            /**
             * The flag picks the label, true giving follow_trainer and false giving
             * unfollow_trainer, while the trainer id, possibly null, becomes the action.
             */
            fun trainerUpdate(idTrainer: String?, isFollowing: Boolean): TrackingEvent {
                return TrackingEvent(label = if (isFollowing) "follow_trainer" else "unfollow_trainer", category = "app_explore", action = idTrainer)
            }
        }

        object Live {
            /**
             * These use positional arguments, so the second string fills code and category stays
             * null; the next event sets only label and action, leaving both code and category
             * null.
             */
            val filter_workouts = TrackingEvent("filter_workouts", "52eb3a", action = "btn")
            val buddyfit_chromecast = TrackingEvent("buddyfit_chromecast", action = "btn")
            val lang_explore = TrackingEvent("lang_explore", category = "lang", action = "btn")

            /**
             * The fully positional form fills label, code, category and action in that order,
             * giving each purchase-start event category paywall and action click.
             */
            val start_purchase_12_months = TrackingEvent("start_purchase_12_months", "l0w7tn", "paywall", "click")
            val start_purchase_6_months = TrackingEvent("start_purchase_6_months", "s7qqqk", "paywall", "click")
            val start_purchase_1_month = TrackingEvent("start_purchase_1_month", "si2lja", "paywall", "click")

            /**
             * This is the only builder that sets a fixed code together with runtime values,
             * putting the trainer value in the category and the class id in the action.
             */
            fun ptClassDetails(idTrainerName: String?, idClass: String?): TrackingEvent {
                return TrackingEvent(label = "pt_class_details", code = "t3zi3m", category = idTrainerName, action = idClass)
            }

            fun classBooked(idClass: String?, time: String): TrackingEvent {
                return TrackingEvent(label = "class_booked", category = time, action = idClass)
            }

            /**
             * The four purchase builders are the only places revenue is set; the price passes
             * through as given, so a null price yields an event with null revenue, and category is
             * left null.
             */
            fun purchaseLive1Months(price: Double?): TrackingEvent {
                return TrackingEvent(label = "purchase_live_1_months", code = "oz3trh", action = "action", revenue = price)
            }

            fun purchaseLive3Months(price: Double?): TrackingEvent {
                return TrackingEvent(label = "purchase_live_3_months", code = "nmv102", action = "action", revenue = price)
            }

            fun purchaseLive6Months(price: Double?): TrackingEvent {
                return TrackingEvent(label = "purchase_live_6_months", code = "q8hccu", action = "action", revenue = price)
            }

            fun purchaseLive12Months(price: Double?): TrackingEvent {
                return TrackingEvent(label = "purchase_live_12_months", code = "8t8vii", action = "action", revenue = price)
            }

        }

        object Retention {
            /**
             * Positional arguments make the category the same text as the label and the action the
             * literal action; the last two events in this group leave code and category null.
             */
            val update_weight = TrackingEvent("update_weight", "k0hc0b", "update_weight", "action")
            val delete_account = TrackingEvent("delete_account", "3ee2mg", "delete_account", "action")
            val about_buddyfit_btn = TrackingEvent("about_buddyfit_btn", action = "btn")
            val delete_account_confirmed = TrackingEvent("delete_account_confirmed", action = "btn")
        }

        object FacebookReels {
            val facebookReelsCamera = TrackingEvent(label = "facebook_reels_view_controller", category = "facebook_reels", action = "view")
            val facebookReelsUserExposed = TrackingEvent(label = "facebook_reels_user_exposed", category = "facebook_reels", action = "view")

            /**
             * The three builders in this group share category facebook_reels and carry the
             * caller's name in the action, which is null when name is null.
             */
            fun facebookReelsButton(name: String?): TrackingEvent {
                return TrackingEvent(label = "facebook_reels_button", category = "facebook_reels", action = name)
            }

            fun instagramShareChallenge(name: String?): TrackingEvent {
                return TrackingEvent(label = "instagram_share_challenge", category = "facebook_reels", action = name)
            }

            fun facebookReelsNativeShare(name: String?): TrackingEvent {
                return TrackingEvent(label = "facebook_reels_native_share", category = "facebook_reels", action = name)
            }
        }

        object DisneyChallenge {
            /**
             * Every event in this group is a shared val with a fixed category, using view for
             * screens or cards shown and click for taps; no value here comes from the caller.
             */
            val disneyChallengeNonJoinedCard = TrackingEvent(label = "disney_challenge_non_joined_card", category = "disney_challenge", action = "view")
            val disneyChallengeJoinedCard = TrackingEvent(label = "disney_challenge_joined_card", category = "disney_challenge", action = "view")
            val disneyChallengeModalTermsNonJoined = TrackingEvent(label = "disney_challenge_modal_terms_non_joined", category = "disney_challenge", action = "click")
            val disneyChallengeModalTermsJoined = TrackingEvent(label = "disney_challenge_modal_terms_joined", category = "disney_challenge", action = "click")
            val disneyChallengeShareViewController = TrackingEvent(label = "disney_challenge_share_view_controller", category = "disney_challenge", action = "view")
            val disneyChallengeShareInstagram = TrackingEvent(label = "disney_challenge_share_instagram", category = "disney_challenge", action = "click")
            val disneyChallengeShareNative = TrackingEvent(label = "disney_challenge_share_native", category = "disney_challenge", action = "click")
        }

        object XmasContest {
            /**
             * These events all use action view, so none of them records a tap; label and category
             * share the same prefix.
             */
            val xmasContestCardNotJoined = TrackingEvent(label = "xmast_contest_card_not_joined", category = "xmast_contest", action = "view")
            val xmasContestDetailNotJoined = TrackingEvent(label = "xmast_contest_detail_not_joined", category = "xmast_contest", action = "view")
            val xmasContestCardJoined = TrackingEvent(label = "xmast_contest_card_joined", category = "xmast_contest", action = "view")
            val xmasContestOpenShareViewController = TrackingEvent(label = "xmast_contest_open_share_view_controller", category = "xmast_contest", action = "view")
            val xmasContestClassDetailBanner = TrackingEvent(label = "xmast_contest_class_detail_banner", category = "xmast_contest", action = "view")
            val xmasContestExploreSection = TrackingEvent(label = "xmast_contest_explore_section", category = "xmast_contest", action = "view")
        }

        object Badge {
            val badgePlannerCardDetailsButton = TrackingEvent(label = "badge_planner_card_details_button", category = "badge", action = "click")
            val badgePlannerCardShareButton = TrackingEvent(label = "badge_planner_card_share_button", category = "badge", action = "click")

            /**
             * The badge id goes into the action, so the details events share one label per button
             * no matter which badge is shown.
             */
            fun badgeDetailsButtonShowClasses(id: String?): TrackingEvent {
                return TrackingEvent(label = "badge_details_button_show_classes", category = "badge", action = id)
            }

            fun badgeDetailsButtonShare(id: String?): TrackingEvent {
                return TrackingEvent(label = "badge_details_button_share", category = "badge", action = id)
            }
        }

        object YearInReview {
            /**
             * The year-in-review events reuse category app_today, so they are grouped with the
             * ForYou events rather than under a category of their own.
             */
            val yearInReviewStoryProgramClicked = TrackingEvent(label = "year_in_review_story_program_clicked", category = "app_today", action = "click")

            /**
             * The story id becomes the action for both viewed and shared, letting a consumer match
             * views and shares of the same story by that value.
             */
            fun yearInReviewStoryViewed(id: String?): TrackingEvent {
                return TrackingEvent(label = "year_in_review_story_viewed", category = "app_today", action = id)
            }

            fun yearInReviewStoryShared(id: String?): TrackingEvent {
                return TrackingEvent(label = "year_in_review_story_shared", category = "app_today", action = id)
            }
        }
    }

}
