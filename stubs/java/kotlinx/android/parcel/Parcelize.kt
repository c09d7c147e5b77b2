// Stand-in for the Kotlin Android Extensions' @Parcelize annotation, whose compiler plugin the
// Maven build can't load; the annotated class writes its Parcelable members itself.
package kotlinx.android.parcel

@Target(AnnotationTarget.CLASS)
annotation class Parcelize
