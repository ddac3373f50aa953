[
 {
  "name": "Laws of Motion",
  "catid": 201,
  "count": 3,
  "points": 0,
  "syllabus": "Newton's laws, inertia, momentum and impulse."
 },
 {
  "name": "Work and Energy",
  "catid": 202,
  "count": 3,
  "points": 0,
  "syllabus": "Work, kinetic and potential energy, power."
 }
]
