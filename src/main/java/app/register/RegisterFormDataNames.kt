package app.register

/** RegisterFormData built with the form's field names (first name, last name, phone number). */
fun RegisterFormData(firstName: CharSequence, lastName: CharSequence, phoneNumber: CharSequence): RegisterFormData =
    RegisterFormData(first_name = firstName.toString(), last_name = lastName.toString(), phone_number = phoneNumber.toString())
