/*
 * Types the generic ObjRel base with the trainer model's TrainerAttr as its attributes and its own
 * Relation class for the related content.
 */
package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.Trainer
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.base.ObjRel
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.programs.Program

/**
 * A trainer's page: the trainer's attributes plus replays, guides, programs and similar trainers.
 */
class TrainerResponse : ObjRel<Trainer.TrainerAttr, TrainerResponse.Relation>() {
    class Relation {
        var replayClasses: List<UserClass?>? = null
        /**
         * Unlike the other lists here, this one has non-null entries; only the list itself may be
         * null.
         */
        var mindfulnessGuides: List<MindfulnessGuide>? = null
        var programs: List<Program?>? = null
        var similarTrainers: List<Trainer?>? = null
    }
}
