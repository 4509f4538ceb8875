package com.norvonix.android.ui.navigation

import C3.A_2
import e0.U_2
import e0.v_2
import k0.F
import k0.e_2

/**
 * 导航目标。
 */
sealed class Screen(
    val route: String,
    val label: String,
    val selectedIcon: e_2,
    val unselectedIcon: e_2
) {
    /**
     * Each destination carries its route key, the label text shown, and separate icons for the
     * selected and unselected states.
     */
    data object History : Screen(
        route = "history",
        label = "历史",
        selectedIcon = a.a_2.A(),
        unselectedIcon = a.a_2.B()
    )

    /**
     * Favorites takes its two icons from different holder classes. Only their return values are
     * used here.
     */
    data object Favorites : Screen(
        route = "favorites",
        label = "收藏",
        selectedIcon = H5.d_2.v(),
        unselectedIcon = a1.e_2.z()
    )

    /**
     * Unlike the other two, Settings builds its icons inline. Constructor arguments are evaluated
     * left to right when the object is first initialised. So the first access to Settings builds
     * the selected icon, then the unselected one, unless their cached fields are already set.
     */
    data object Settings : Screen(
        route = "settings",
        label = "设置",
        // Built once, then cached in the shared static field
        selectedIcon = a1.e_2.g ?: run {
            /**
             * This block runs only while a1.e_2.g is null, and after that every read takes the
             * cached instance. The builder is named "Filled.Settings" and gets 24f for each size
             * argument, the same sizes the outlined builder below uses.
             */
            val builder = k0.d_2("Filled.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = F.a
            val fill = U_2(v_2.b)
            val path = A_2(3, false)
            path.n(19.14f, 12.94f)
            path.i(0.04f, -0.3f, 0.06f, -0.61f, 0.06f, -0.94f)
            path.i(0.0f, -0.32f, -0.02f, -0.64f, -0.07f, -0.94f)
            path.m(2.03f, -1.58f)
            path.i(0.18f, -0.14f, 0.23f, -0.41f, 0.12f, -0.61f)
            path.m(-1.92f, -3.32f)
            path.i(-0.12f, -0.22f, -0.37f, -0.29f, -0.59f, -0.22f)
            path.m(-2.39f, 0.96f)
            path.i(-0.5f, -0.38f, -1.03f, -0.7f, -1.62f, -0.94f)
            path.l(14.4f, 2.81f)
            path.i(-0.04f, -0.24f, -0.24f, -0.41f, -0.48f, -0.41f)
            path.k(-3.84f)
            path.i(-0.24f, 0.0f, -0.43f, 0.17f, -0.47f, 0.41f)
            path.l(9.25f, 5.35f)
            path.h(8.66f, 5.59f, 8.12f, 5.92f, 7.63f, 6.29f)
            path.l(5.24f, 5.33f)
            path.i(-0.22f, -0.08f, -0.47f, 0.0f, -0.59f, 0.22f)
            path.l(2.74f, 8.87f)
            path.h(2.62f, 9.08f, 2.66f, 9.34f, 2.86f, 9.48f)
            path.m(2.03f, 1.58f)
            path.h(4.84f, 11.36f, 4.8f, 11.69f, 4.8f, 12.0f)
            path.p(0.02f, 0.64f, 0.07f, 0.94f)
            path.m(-2.03f, 1.58f)
            path.i(-0.18f, 0.14f, -0.23f, 0.41f, -0.12f, 0.61f)
            path.m(1.92f, 3.32f)
            path.i(0.12f, 0.22f, 0.37f, 0.29f, 0.59f, 0.22f)
            path.m(2.39f, -0.96f)
            path.i(0.5f, 0.38f, 1.03f, 0.7f, 1.62f, 0.94f)
            path.m(0.36f, 2.54f)
            path.i(0.05f, 0.24f, 0.24f, 0.41f, 0.48f, 0.41f)
            path.k(3.84f)
            path.i(0.24f, 0.0f, 0.44f, -0.17f, 0.47f, -0.41f)
            path.m(0.36f, -2.54f)
            path.i(0.59f, -0.24f, 1.13f, -0.56f, 1.62f, -0.94f)
            path.m(2.39f, 0.96f)
            path.i(0.22f, 0.08f, 0.47f, 0.0f, 0.59f, -0.22f)
            path.m(1.92f, -3.32f)
            path.i(0.12f, -0.22f, 0.07f, -0.47f, -0.12f, -0.61f)
            path.l(19.14f, 12.94f)
            path.g()
            path.n(12.0f, 15.6f)
            path.i(-1.98f, 0.0f, -3.6f, -1.62f, -3.6f, -3.6f)
            path.p(1.62f, -3.6f, 3.6f, -3.6f)
            path.p(3.6f, 1.62f, 3.6f, 3.6f)
            path.o(13.98f, 15.6f, 12.0f, 15.6f)
            path.g()
            k0.d_2.a(builder, path.i, fill)
            /**
             * Storing the result inside also keeps the built icon as the value of the expression
             * while filling the shared field. Later readers of a1.e_2.g then get this same
             * instance.
             */
            builder.b().also { a1.e_2.g = it }
        },
        unselectedIcon = E3.a_2.o ?: run {
            // Runs only while E3.a_2.o is null. The name "Outlined.Settings" differs from the
            // filled builder's name.
            val builder = k0.d_2("Outlined.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = F.a
            val fill = U_2(v_2.b)
            val path = A_2(3, false)
            path.n(19.43f, 12.98f)
            path.i(0.04f, -0.32f, 0.07f, -0.64f, 0.07f, -0.98f)
            path.i(0.0f, -0.34f, -0.03f, -0.66f, -0.07f, -0.98f)
            path.m(2.11f, -1.65f)
            path.i(0.19f, -0.15f, 0.24f, -0.42f, 0.12f, -0.64f)
            path.m(-2.0f, -3.46f)
            path.i(-0.09f, -0.16f, -0.26f, -0.25f, -0.44f, -0.25f)
            path.i(-0.06f, 0.0f, -0.12f, 0.01f, -0.17f, 0.03f)
            path.m(-2.49f, 1.0f)
            path.i(-0.52f, -0.4f, -1.08f, -0.73f, -1.69f, -0.98f)
            path.m(-0.38f, -2.65f)
            path.h(14.46f, 2.18f, 14.25f, 2.0f, 14.0f, 2.0f)
            path.k(-4.0f)
            path.i(-0.25f, 0.0f, -0.46f, 0.18f, -0.49f, 0.42f)
            path.m(-0.38f, 2.65f)
            path.i(-0.61f, 0.25f, -1.17f, 0.59f, -1.69f, 0.98f)
            path.m(-2.49f, -1.0f)
            path.i(-0.06f, -0.02f, -0.12f, -0.03f, -0.18f, -0.03f)
            path.i(-0.17f, 0.0f, -0.34f, 0.09f, -0.43f, 0.25f)
            path.m(-2.0f, 3.46f)
            path.i(-0.13f, 0.22f, -0.07f, 0.49f, 0.12f, 0.64f)
            path.m(2.11f, 1.65f)
            path.i(-0.04f, 0.32f, -0.07f, 0.65f, -0.07f, 0.98f)
            path.i(0.0f, 0.33f, 0.03f, 0.66f, 0.07f, 0.98f)
            path.m(-2.11f, 1.65f)
            path.i(-0.19f, 0.15f, -0.24f, 0.42f, -0.12f, 0.64f)
            path.m(2.0f, 3.46f)
            path.i(0.09f, 0.16f, 0.26f, 0.25f, 0.44f, 0.25f)
            path.i(0.06f, 0.0f, 0.12f, -0.01f, 0.17f, -0.03f)
            path.m(2.49f, -1.0f)
            path.i(0.52f, 0.4f, 1.08f, 0.73f, 1.69f, 0.98f)
            path.m(0.38f, 2.65f)
            path.i(0.03f, 0.24f, 0.24f, 0.42f, 0.49f, 0.42f)
            path.k(4.0f)
            path.i(0.25f, 0.0f, 0.46f, -0.18f, 0.49f, -0.42f)
            path.m(0.38f, -2.65f)
            path.i(0.61f, -0.25f, 1.17f, -0.59f, 1.69f, -0.98f)
            path.m(2.49f, 1.0f)
            path.i(0.06f, 0.02f, 0.12f, 0.03f, 0.18f, 0.03f)
            path.i(0.17f, 0.0f, 0.34f, -0.09f, 0.43f, -0.25f)
            path.m(2.0f, -3.46f)
            path.i(0.12f, -0.22f, 0.07f, -0.49f, -0.12f, -0.64f)
            path.m(-2.11f, -1.65f)
            path.g()
            path.n(17.45f, 11.27f)
            path.i(0.04f, 0.31f, 0.05f, 0.52f, 0.05f, 0.73f)
            path.i(0.0f, 0.21f, -0.02f, 0.43f, -0.05f, 0.73f)
            path.m(-0.14f, 1.13f)
            path.m(0.89f, 0.7f)
            path.m(1.08f, 0.84f)
            path.m(-0.7f, 1.21f)
            path.m(-1.27f, -0.51f)
            path.m(-1.04f, -0.42f)
            path.m(-0.9f, 0.68f)
            path.i(-0.43f, 0.32f, -0.84f, 0.56f, -1.25f, 0.73f)
            path.m(-1.06f, 0.43f)
            path.m(-0.16f, 1.13f)
            path.m(-0.2f, 1.35f)
            path.k(-1.4f)
            path.m(-0.19f, -1.35f)
            path.m(-0.16f, -1.13f)
            path.m(-1.06f, -0.43f)
            path.i(-0.43f, -0.18f, -0.83f, -0.41f, -1.23f, -0.71f)
            path.m(-0.91f, -0.7f)
            path.m(-1.06f, 0.43f)
            path.m(-1.27f, 0.51f)
            path.m(-0.7f, -1.21f)
            path.m(1.08f, -0.84f)
            path.m(0.89f, -0.7f)
            path.m(-0.14f, -1.13f)
            path.i(-0.03f, -0.31f, -0.05f, -0.54f, -0.05f, -0.74f)
            path.p(0.02f, -0.43f, 0.05f, -0.73f)
            path.m(0.14f, -1.13f)
            path.m(-0.89f, -0.7f)
            path.m(-1.08f, -0.84f)
            path.m(0.7f, -1.21f)
            path.m(1.27f, 0.51f)
            path.m(1.04f, 0.42f)
            path.m(0.9f, -0.68f)
            path.i(0.43f, -0.32f, 0.84f, -0.56f, 1.25f, -0.73f)
            path.m(1.06f, -0.43f)
            path.m(0.16f, -1.13f)
            path.m(0.2f, -1.35f)
            path.k(1.39f)
            path.m(0.19f, 1.35f)
            path.m(0.16f, 1.13f)
            path.m(1.06f, 0.43f)
            path.i(0.43f, 0.18f, 0.83f, 0.41f, 1.23f, 0.71f)
            path.m(0.91f, 0.7f)
            path.m(1.06f, -0.43f)
            path.m(1.27f, -0.51f)
            path.m(0.7f, 1.21f)
            path.m(-1.07f, 0.85f)
            path.m(-0.89f, 0.7f)
            path.m(0.14f, 1.13f)
            path.g()
            path.n(12.0f, 8.0f)
            path.i(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
            path.p(1.79f, 4.0f, 4.0f, 4.0f)
            path.p(4.0f, -1.79f, 4.0f, -4.0f)
            path.p(-1.79f, -4.0f, -4.0f, -4.0f)
            path.g()
            path.n(12.0f, 14.0f)
            path.i(-1.1f, 0.0f, -2.0f, -0.9f, -2.0f, -2.0f)
            path.p(0.9f, -2.0f, 2.0f, -2.0f)
            path.p(2.0f, 0.9f, 2.0f, 2.0f)
            path.p(-0.9f, 2.0f, -2.0f, 2.0f)
            path.g()
            k0.d_2.a(builder, path.i, fill)
            // Same pattern as the selected icon: the built value is stored in E3.a_2.o and also
            // returned as unselectedIcon.
            builder.b().also { E3.a_2.o = it }
        }
    )
}
