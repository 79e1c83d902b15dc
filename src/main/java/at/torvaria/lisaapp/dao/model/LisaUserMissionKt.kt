/*
 * Lookup helpers over mission lists, each returning the first match by id, or null when none
 * matches.
 */
@file:JvmName("LisaUserMissionKt")

package at.torvaria.lisaapp.dao.model

fun List<LisaUserMission>.getByMissionId(id: Long): LisaUserMission? = this.find { it.mission.id == id }

fun List<LisaUserMission.MissionState>.getStateByMissionId(id: Long): LisaUserMission.MissionState? = this.find { it.missionId == id }

/**
 * Searches involved persons across all missions lazily, returning the first one found.
 */
fun List<LisaUserMission>.getPersonById(id: Long): InvolvedPerson? = this.asSequence().flatMap { it.mission.involvedPersons.asSequence() }.firstOrNull { it.id == id }

fun List<InvolvedPerson>.getById(id: Long): InvolvedPerson? = this.find { it.id == id }
