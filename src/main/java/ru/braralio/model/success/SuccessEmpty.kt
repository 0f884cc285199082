/*
 * ISuccess result with no payload; as a plain class, separate instances never compare equal.
 */
package ru.braralio.model.success

import ru.braralio.model.ISuccess

class SuccessEmpty : ISuccess
