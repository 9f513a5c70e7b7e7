package ir.dalvevo.parental.agent.ui.theme

/** Mood states of the mascot. */
enum class MascotMood { Happy, Excited, Sleepy, Locked }
